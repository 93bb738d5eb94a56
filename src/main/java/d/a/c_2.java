/*
 * Provides one fixed instance as a Dagger Factory and Lazy, and every get() returns the value
 * given at construction.
 */
package d.a;

import dagger.internal.Preconditions;

public final class c_2<T> implements dagger.internal.Factory<T>, dagger.Lazy<T> {

    // 持有的实例
    public final T a;

    static {
        // 创建一个持有null的实例，不保留引用
        new c_2<Object>(null);
    }

    /**
     * The constructor itself accepts null; only the factory method a(T) rejects it.
     */
    public c_2(T a) {
        this.a = a;
    }

    /**
     * 包装一个不为null的实例，每次get()都返回这个实例
     */
    public static <T> dagger.internal.Factory<T> a(T instance) {
        Preconditions.checkNotNull(instance, "instance cannot be null");
        return new c_2<T>(instance);
    }

    @Override
    public T get() {
        return a;
    }

}
