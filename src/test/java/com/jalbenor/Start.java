package com.jalbenor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start, not one of the tests: brings AppActivity up under Robolectric, then makes the calls
 * of the system property "calls" as the game does, and prints each return value and each message
 * that reaches Unity. Calls are separated by ";", and a call is a bridge method followed by its
 * arguments, separated by spaces; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppActivity activity = Device.start();
        Device.idle();
        int printed = 0;
        for (String call : System.getProperty("calls", "").trim().split("\\s*;\\s*")) {
            if (call.isEmpty()) {
                continue;
            }
            String[] words = call.split(" +");
            Method method = bridgeMethod(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = parse(method.getParameterTypes()[i], words[i + 1]);
            }
            Object result = method.invoke(activity, args);
            Device.idle();
            System.out.println(call + (method.getReturnType() == void.class ? "" : " -> " + result));
            List<String> messages = Device.unityMessages();
            for (; printed < messages.size(); printed++) {
                System.out.println("  to Unity: " + messages.get(printed));
            }
        }
    }

    private static Method bridgeMethod(String name, int argumentCount) throws NoSuchMethodException {
        return Arrays.stream(AppActivity.class.getMethods())
                .filter(m -> m.getName().equals(name) && m.getParameterCount() == argumentCount)
                .filter(m -> !Arrays.asList(m.getParameterTypes()).contains(HashMap.class))
                .findFirst().orElseThrow(() -> new NoSuchMethodException(name + " with " + argumentCount + " arguments"));
    }

    private static Object parse(Class<?> type, String word) {
        if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        }
        return word;
    }
}
