package d.a;

import c.h.b.d.a.h_2;

/**
 * get() always returns the value fixed at construction. The public constructor does not reject
 * null.
 */
public final class c_2<T> implements b_2<T>, d.a_2<T> {

    // 持有的实例
    public final T a;

    static {
        // 创建一个持有null的实例，不保留引用
        new c_2<Object>(null);
    }

    public c_2(T a) {
        this.a = a;
    }

    /**
     * 包装一个不为null的实例，每次get()都返回这个实例
     */
    public static <T> b_2<T> a(T instance) {
        h_2.a(instance, "instance cannot be null");
        return new c_2<T>(instance);
    }

    @Override
    public T get() {
        return a;
    }

}
