/*
 * Caches the first result of a wrapped javax.inject.Provider and serves it as both a Provider and
 * a dagger.Lazy. get() uses double-checked locking on the volatile field c, which starts as the
 * sentinel a, and drops the delegate once a value is stored. The static factories skip wrapping
 * when the argument already has the wanted behaviour.
 */
package d.a;

public final class a_2<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {

    // 尚未初始化的标记
    public static final Object a = new Object();

    // 提供实例的Provider，取得实例后置空
    public volatile javax.inject.Provider<T> b;
    // 缓存的实例
    public volatile Object c = a;

    public a_2(javax.inject.Provider<T> delegate) {
        this.b = delegate;
    }

    /**
     * 第一次调用时从delegate取得实例并缓存，之后每次都返回同一个实例
     */
    @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
    @Override
    public T get() {
        Object result = c;
        // 双重检查，保证实例的单一性
        if (result == a) {
            synchronized (this) {
                result = c;
                if (result == a) {
                    // The lock is reentrant, so if the delegate calls get() on this same object,
                    // the inner call may store a value in c first. a(c, result) then throws unless
                    // both calls returned the same object.
                    result = b.get();
                    a(c, result);
                    c = result;
                    // 缓存结果之后再将delegate置空
                    b = null;
                }
            }
        }
        // A null from the delegate is cached like any other value, because only the sentinel
        // triggers a new call.
        return (T) result;
    }

    /**
     * 检查递归调用是否返回了不同的实例，prev尚未初始化或与i相同时返回i
     */
    public static Object a(Object prev, Object i) {
        boolean recursiveCallChangedResult = prev != a && prev != i;
        if (recursiveCallChangedResult) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + prev + " & " + i + ". This is likely due to a "
                    + "circular dependency.");
        }
        return i;
    }

    // 将一个Provider包装为一个单实例的Provider，作用是使被包装的Provider只生成一个实例，使用懒加载的方法。
    public static <P extends javax.inject.Provider<T>, T> javax.inject.Provider<T> b(P delegate) {
        if (delegate == null) {
            throw new NullPointerException();
        }
        // 如果已经是单例的Provider实现类，则直接返回
        if (delegate instanceof a_2) {
            return delegate;
        }
        return new a_2<T>(delegate);
    }

    // 将一个Provider转换为dagger.Lazy实例，如果已经是dagger.Lazy则直接返回
    public static <P extends javax.inject.Provider<T>, T> dagger.Lazy<T> a(P provider) {
        // This check runs before the null test. A null provider falls through to it and throws
        // NullPointerException.
        if (provider instanceof dagger.Lazy) {
            return (dagger.Lazy<T>) provider;
        }
        if (provider == null) {
            throw new NullPointerException();
        }
        return new a_2<T>(provider);
    }
}
