package com.gallafen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallafen.app.domain.User;
import com.gallafen.app.service.PropertiesService;
import com.gallafen.app.service.StorageService;
import com.gallafen.app.service.WebService;
import com.gallafen.shopserver.ShopServer;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.support.task.WebServiceTaskLoader;

import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * Base of the app's tests: the shop server stand-in runs in-process on a free port and the app's
 * client points at it; the app's own singletons are dropped and its event bus emptied so each test
 * starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ShopServer server;

    @Before
    public void startShopServer() throws Exception {
        // These singletons keep the previous test's application and files.
        for (Class<?> singleton : new Class<?>[]{PropertiesService.class, StorageService.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The app's event bus outlives each test's screens.
        for (String handlers : new String[]{"handlersByType", "producersByType"}) {
            java.lang.reflect.Field map = Bus.class.getDeclaredField(handlers);
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(EventBus.getInstance())).clear();
        }
        server = new ShopServer(0);
        server.start();
        WebService.getInstance().setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopShopServer() {
        server.stop();
    }

    /** Restarts the shop server on a copy of its catalogue, changed as given. */
    protected void serveCatalog(UnaryOperator<String> change) throws Exception {
        Path dir = Files.createTempDirectory("catalog");
        Files.copy(Paths.get("stubs/placeholder.png"), dir.resolve("placeholder.png"));
        Files.write(dir.resolve("catalog.json"), change.apply(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")),
                StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new ShopServer(0, new File(dir.toFile(), "catalog.json"));
        server.start();
        WebService.getInstance().setBaseUrl(server.getBaseUrl());
    }

    /** Runs the main looper, where loaders deliver, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a loader's request as its background thread does and returns the data, or throws its error. */
    @SuppressWarnings("unchecked")
    protected static <T> T load(WebServiceTaskLoader<T> loader) throws Exception {
        TaskLoaderResult<T> result = loader.loadInBackground();
        if (result.isError()) {
            throw result.getError();
        }
        return result.getData();
    }

    /** Registers a new user with the shop server through the app's client and signs it in. */
    protected static User signIn() throws Exception {
        User user = WebService.getInstance().register(UUID.randomUUID() + "@example.com", "secret1", null);
        App.getSession().setUser(user);
        return user;
    }
}
