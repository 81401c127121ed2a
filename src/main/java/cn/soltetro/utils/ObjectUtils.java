package cn.soltetro.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Monitor waits and notifies that take the lock themselves, and serialized objects in files.
 */
public class ObjectUtils {
	public static void NotifyAll(Object o) {
		synchronized (o) {
			o.notifyAll();
		}
	}

	// An interrupt ends the wait like a notify.
	public static void Wait(Object o) {
		synchronized (o) {
			try {
				o.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public static void WaitForTime(Object o, long ms) {
		synchronized (o) {
			try {
				// ms 0 waits with no timeout, as Object.wait does; the caller can't tell a notify
				// from a timeout.
				o.wait(ms);
			} catch (InterruptedException e) {
			}
		}
	}

	// null when the file is missing or unreadable.
	public static Object loadObjectData(String path) {
		try {
			// Any failure, including a class whose serialized form changed since saving, gives
			// null.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveObjectData(Object obj, String path) {
		try {
			// Replaces the file; a failed write may leave part of it behind.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
