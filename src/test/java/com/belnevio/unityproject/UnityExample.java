/*
 * Runs MainActivity under Robolectric and calls its public methods by name, as read from the
 * system property unity.calls, printing every log line to standard output. Calls are separated by
 * ";". Each call is a method name, then a space, then arguments separated by "|", for example
 * "SdkInit true; TimeLogIn; GetBdcDeviceId". A method with a return value has that value printed.
 */
package com.belnevio.unityproject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** The start, doing Unity's part: see README.md. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // Logs, including the Unity messages, are printed as they are written.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String call : System.getProperty("unity.calls", "").split(";")) {
            String[] parts = call.trim().split(" ", 2);
            // An unset property splits to one empty string, and so does a trailing ";". Both are
            // skipped.
            if (parts[0].isEmpty()) {
                continue;
            }
            // String.split drops trailing empty strings. So "TimePay gem_60|order-1||" gives 2
            // arguments and looks for a two-argument TimePay.
            String[] args = parts.length > 1 ? parts[1].split("\\|") : new String[0];
            Method method = find(parts[0], args.length);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                String arg = args[i].trim();
                // Only boolean parameters are converted, and anything other than "true" (ignoring
                // case) becomes false. Every other parameter gets the String, so invoke throws for
                // any other type.
                values[i] = method.getParameterTypes()[i] == boolean.class ? Boolean.parseBoolean(arg) : arg;
            }
            Object result = method.invoke(activity, values);
            if (method.getReturnType() != void.class) {
                System.out.println(parts[0] + " returned " + result);
            }
        }
    }

    /**
     * Takes the first public method, inherited ones included, that has this name and number of
     * parameters. Among overloads with the same count, which one is found depends on the order
     * getMethods returns.
     */
    private static Method find(String name, int argumentCount) {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argumentCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("MainActivity has no public method " + name + " taking " + argumentCount + " arguments");
    }
}
