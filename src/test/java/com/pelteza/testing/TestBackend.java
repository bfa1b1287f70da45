package com.pelteza.testing;

import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.preview.PreviewApiImpl;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.stub.StubServer;

import java.lang.reflect.Field;

/**
 * Gives each test a fresh app state and, where it needs one, the stub server that the app is
 * pointed at, as the start does. The app's singletons (API clients, database) outlive
 * Robolectric's per-test application, so they are dropped first.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static void resetApp() throws Exception {
        clear(DefaultApiImpl.class, "instance");
        clear(PreviewApiImpl.class, "instance");
        clear(DataBaseManager.class, "instance");
        // screens of an earlier test stay subscribed to the event bus and would act on this test's events
        clear(de.greenrobot.event.EventBus.class, "defaultInstance");
        // animations left running by an earlier test stay in nineoldandroids' lists for this thread
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        DataBaseManager.getOrCreate(CheckMateApp.getInstance());
    }

    public static StubServer start() throws Exception {
        resetApp();
        StubServer server = new StubServer(0).start();
        CheckMateApp.getInstance().getSettings().setApiBaseUrl(server.baseUrl());
        return server;
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
