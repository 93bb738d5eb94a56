/*
 * Holds an ordered list of GraphRequest objects that can be run as one batch. Every list operation
 * delegates to the inner list c_4. Each instance takes a distinct string id from a shared counter
 * when it is created. d() hands the whole list to GraphRequest.executeBatchAndWait, which blocks
 * until the responses come back.
 */
package c.f;

import android.os.Handler;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class B extends AbstractList<GraphRequest> {

    /**
     * Shared by all instances and only ever incremented, so ids are never reused within a process.
     */
    public static AtomicInteger a = new AtomicInteger();

    public List<GraphRequest> c_4 = new ArrayList();
    public int d = 0;
    public String g;
    /**
     * The increment is atomic, so instances built on different threads still get unique ids: the
     * first is "1", the next "2".
     */
    public final String e = Integer.valueOf(a.incrementAndGet()).toString();
    public List<a_2> f = new ArrayList<a_2>();
    public Handler b;

    public interface a_2 {}
    public interface b_2 extends a_2 {
        void a(B requestBatch, long current, long total);
    }

    @Override
    public void add(int location, GraphRequest object) {
        this.c_4.add(location, object);
    }

    @Override
    public final void clear() {
        this.c_4.clear();
    }

    /**
     * Passes this whole list to GraphRequest.executeBatchAndWait and returns that call's result.
     */
    public final List<GraphResponse> d() {
        return GraphRequest.executeBatchAndWait(this);
    }

    public B(Collection<GraphRequest> requests) {
        // Copies the collection, so later changes to the caller's collection don't reach the
        // batch.
        this.c_4 = new ArrayList<>(requests);
    }

    public final String e() {
        return this.e;
    }

    @Override
    public final GraphRequest get(int index) {
        return (GraphRequest)this.c_4.get(index);
    }

    @Override
    public GraphRequest remove(int index) {
        return (GraphRequest)this.c_4.remove(index);
    }

    @Override
    public GraphRequest set(int index, GraphRequest request) {
        return (GraphRequest)this.c_4.set(index, request);
    }

    @Override
    public final int size() {
        return this.c_4.size();
    }

    @Override
    public boolean add(GraphRequest request) {
        return this.c_4.add(request);
    }

    public B(GraphRequest ... requests) {
        // Arrays.asList returns a fixed-size list, so add, remove and clear on a batch built this
        // way throw UnsupportedOperationException, while get and set still work.
        this.c_4 = Arrays.asList(requests);
    }
}
