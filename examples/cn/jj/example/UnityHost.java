/*
 * Drives the SDK's bridge the way the game engine would, from a test that runs under Robolectric.
 * run reads the session file line by line and split turns each line into words. call then finds a
 * public method that matches by name and word count, converts the words to its parameter types and
 * invokes it. deliver lets queued main-thread work and the SDK's threads finish before the next
 * line is read. The game's activity is built lazily at the first call line, so every param line
 * before it is already on the intent it is built from.
 */
package cn.jj.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jj.mengdong.JJSDKUnityBridge;

import com.rallevia.CrashReporter;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity host example: it does what the Unity engine does for the game's Java side, under
 * Robolectric. It starts the game's activity and its crash reporting, reads a session file (system property "session", examples/session.txt by
 * default) whose lines name bridge methods and their arguments, calls each by name on
 * JJSDKUnityBridge.Instance as Unity does, delivers the main looper's messages between lines and
 * prints each call's return value; the UnityPlayer stand-in prints what the SDK sends back.
 *
 * A line "param {json}" before the first call puts the lobby's start extra on the game's
 * activity; a line may also name a public static method by its full class name. An Activity or
 * Context parameter gets the game's activity and takes no word of the line; "" is an empty string.
 *
 * Run: mvn -B test -Dtest=UnityHost [-Dsession=path/to/session.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	/**
	 * Collects the extras from param lines; only its state at the moment the activity is built
	 * reaches the game.
	 */
	private Intent start = new Intent(Intent.ACTION_MAIN);
	private Activity game;

	@Test
	public void run() throws Exception {
		String session = System.getProperty("session", "examples/session.txt");
		for (String line : Files.readAllLines(Paths.get(session), StandardCharsets.UTF_8)) {
			List<String> words = split(line);
			// Blank lines, lines of only spaces and lines whose first word starts with # are
			// skipped before anything else.
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			if (words.get(0).equals("param")) {
				start.putExtra("param", words.get(1));
				continue;
			}
			// Built here rather than up front, so the activity's intent carries every earlier
			// param line; setup() takes it through create, start and resume before crash reporting
			// starts.
			if (game == null) {
				game = Robolectric.buildActivity(Activity.class, start).setup().get();
				// The game starts its crash reporting first.
				CrashReporter.init(game);
			}
			System.out.println("> " + line);
			System.out.println("= " + call(words));
			deliver();
		}
	}

	/** Runs the main looper, lets the SDK's own threads answer, then runs it again. */
	private static void deliver() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The wait is a fixed 300 ms, so an answer the SDK posts later than that shows up after a
		// later line's output.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object call(List<String> words) throws Exception {
		String name = words.get(0);
		Class<?> type = JJSDKUnityBridge.class;
		Object target = JJSDKUnityBridge.Instance;
		// A dotted name is a static call: everything before the last dot is the class and the rest
		// is the method. For example, a.b.C.m gives class a.b.C and method m, invoked with a null
		// target.
		if (name.contains(".")) {
			type = Class.forName(name.substring(0, name.lastIndexOf('.')));
			target = null;
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		// getMethods lists public methods, inherited ones included; the first one whose name
		// matches and whose count of non-host parameters equals the number of words after the name
		// is invoked.
		for (Method method : type.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			int hosts = 0;
			for (Class<?> param : params) {
				// A parameter is a host slot when an Activity can be assigned to it, so Activity,
				// Context and any supertype of them take the game's activity and use no word.
				hosts += param.isAssignableFrom(Activity.class) ? 1 : 0;
			}
			if (!method.getName().equals(name) || params.length - hosts != words.size() - 1) {
				continue;
			}
			Object[] args = new Object[params.length];
			int next = 1;
			for (int i = 0; i < params.length; i++) {
				if (params[i].isAssignableFrom(Activity.class)) {
					args[i] = game;
					continue;
				}
				// Words are used left to right for the non-host parameters. For the line login 3
				// "" and a method login(Activity, int, String), hosts is 1 and 3 − 1 equals the 2
				// words, so the args become the activity, 3 and the empty string.
				String word = words.get(next++);
				// Only int, long, short and boolean are converted; every other type gets the word
				// itself. A word that is not a number throws NumberFormatException, and
				// Boolean.valueOf gives false for any word other than true in any case.
				if (params[i] == int.class) {
					args[i] = Integer.valueOf(word);
				} else if (params[i] == long.class) {
					args[i] = Long.valueOf(word);
				} else if (params[i] == short.class) {
					args[i] = Short.valueOf(word);
				} else if (params[i] == boolean.class) {
					args[i] = Boolean.valueOf(word);
				} else {
					args[i] = word;
				}
			}
			// run prints the returned value; a void method gives null.
			return method.invoke(target, args);
		}
		// Reached when no method fits both the name and the count; the message gives the number of
		// words after the name.
		throw new IllegalArgumentException("no method " + name + " taking " + (words.size() - 1) + " words");
	}

	/** Words split at spaces; "..." is one word without its quotes. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		int i = 0;
		// Runs of spaces never make empty words, but a quoted "" makes one. For pay "a b"  5 the
		// words are pay, a b and 5. Only a word's first character is checked for a quote, so a"b
		// stays a single word with its quote.
		while (i < line.length()) {
			if (line.charAt(i) == ' ') {
				i++;
			} else if (line.charAt(i) == '"') {
				int end = line.indexOf('"', i + 1);
				words.add(line.substring(i + 1, end));
				i = end + 1;
			} else {
				int end = line.indexOf(' ', i);
				end = end < 0 ? line.length() : end;
				words.add(line.substring(i, end));
				i = end;
			}
		}
		return words;
	}
}
