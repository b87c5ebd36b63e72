package sugar.dropfood;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import dropfood.server.StandInServer;

/**
 * Robolectric, with the stand-in backend (stubs/server) started once per JVM on a free port of this
 * machine and the app pointed at it (NetworkRequest.HOST_URL reads dropfood.host). The server and this
 * runner stay outside Robolectric's sandbox, so every test class shares the one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static final StandInServer SERVER = startServer();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static StandInServer startServer() {
        try {
            StandInServer server = StandInServer.start(0);
            System.setProperty("dropfood.host", server.baseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("dropfood.server")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
