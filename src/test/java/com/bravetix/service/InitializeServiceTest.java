/*
 * Checks what the application starts at launch. It queues InitializeService with the
 * initApplication action. Running that intent creates the record table and installs an RxJava
 * error handler that writes errors to crash.log in the files directory.
 */
package com.bravetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.bravetix.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {

    @After
    public void resetRx() {
        // Resets the global RxJava hooks, so the handler that the service installs does not carry
        // over into later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void appStartInitialisesAndKeepsUndeliverableErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("initApplication", started.getAction());

        // onHandleIntent runs on the calling thread here, so all of the initialisation is done
        // when it returns.
        Robolectric.buildService(InitializeService.class).create().get().onHandleIntent(started);

        assertEquals(1, DatabaseUtils.longForQuery(DatabaseHelper.getInstance().getReadableDatabase(),
                "SELECT count(*) FROM sqlite_master WHERE name = ?", new String[]{"record"}));
        // An error passed straight to RxJavaPlugins.onError goes to the installed handler, which
        // must write its message to the log file.
        RxJavaPlugins.onError(new IllegalStateException("lost error"));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
        assertTrue(log.contains("lost error"));
    }
}
