package com.telsario.chatreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.chatreader.server.ChatReaderServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: the server of stubs/server runs in this JVM, started once before
 * HttpComm is first loaded, and chatreader.host points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ChatReaderServer server;

	static {
		try {
			server = ChatReaderServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("chatreader.host", server.baseUrl());
		System.setProperty("chatreader.rdo.host", server.baseUrl());
	}

	public interface Condition {
		boolean ok();
	}

	/** Runs the main looper until the condition holds (the server answers on loopj's threads). */
	protected static void waitFor(Condition condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.ok()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
