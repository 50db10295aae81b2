/*
 * A SocketImplFactory that takes its sockets from one of two sources fixed at construction. Either
 * it delegates to a previous factory, or it creates a SocketImpl class through that class's
 * no-argument constructor by reflection. When a factory is given, it takes precedence.
 */
package com.jd.sentry.performance.network.timing.socket;

import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.lang.reflect.Constructor;

/**
 * Socket factory installed in place of the system's: it keeps making the system's sockets (from
 * the factory it replaced, or from the default implementation class), so that the hook can be
 * told installed (NetworkInitializer does not wrap it twice).
 */
public class HookedSocketImplFactory implements SocketImplFactory {

    private final SocketImplFactory factory;
    private final Class<? extends SocketImpl> implClass;

    public HookedSocketImplFactory(SocketImplFactory factory) {
        this.factory = factory;
        this.implClass = null;
    }

    /**
     * A null class is not rejected here; it fails only when the first socket is created, as an
     * IllegalStateException.
     */
    public HookedSocketImplFactory(Class<? extends SocketImpl> implClass) {
        this.factory = null;
        this.implClass = implClass;
    }

    @Override
    public SocketImpl createSocketImpl() {
        if (factory != null) {
            return factory.createSocketImpl();
        }
        // setAccessible is needed because the platform implementation class and its constructor
        // need not be public. Any reflection failure is wrapped in an IllegalStateException with
        // its cause, because createSocketImpl cannot throw checked exceptions.
        try {
            Constructor<? extends SocketImpl> constructor = implClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + implClass, e);
        }
    }
}
