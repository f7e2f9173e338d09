/*
 * A process-wide key/value table persisted with Java serialization to a file chosen by
 * setFilePath. getInstance loads the file lazily on first use and falls back to an empty table
 * when reading fails; puts change only memory until save writes the whole table back. Switching
 * paths saves the current table to the old file and drops it, so the next getInstance reads the
 * new one.
 */
package com.elvator.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;
import java.util.Map;

public class SettingsStore extends Hashtable<String, Object> {
	private static SettingsStore instance = null;
	private static final Object lock = new Object();
	private static String filePath = null;
	private SettingsStore() {}

	public static SettingsStore getInstance() {
		if (instance == null) {
			// load returns null for a missing, unreadable or incompatible file, which yields an
			// empty store instead of an error.
			SettingsStore loaded = load();
			if (loaded == null) {
				instance = new SettingsStore();
			} else {
				instance = loaded;
				if (instance != null) {
					for (Map.Entry<String, Object> entry : instance.entrySet()) {
						instance.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}

		return instance;
	}

	public static void setFilePath(String path) {
		synchronized (lock) {
			// Setting the same path again keeps the loaded table; the first call saves nothing
			// because there is no earlier file.
			if (filePath != null) {
				if (filePath.equals(path))
					return;

				if (instance != null)
					save();
			}

			filePath = path;
			instance = null;
		}
	}

	public static void save() {
		try {
			SettingsStore settings = getInstance();
			// Overwrites the file with the entire table; failures are only printed, so callers are
			// not told that saving failed.
			ObjectOutputStream outputStream = new ObjectOutputStream(
					new FileOutputStream(getFilePath()));

			outputStream.writeObject(settings);
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getFilePath() {
		assert (filePath != null);
		return filePath;
	}
	
	private static SettingsStore load() {
		FileInputStream inputStream = null;
		ObjectInputStream objectInputStream = null;
		SettingsStore settings = null;
		try {
			inputStream = new FileInputStream(getFilePath());
			objectInputStream = new ObjectInputStream(inputStream) {
				// Only the outermost descriptor, the stored table itself, is forced onto
				// SettingsStore; descriptors for the stored values are resolved by their own class
				// names.
				private boolean first = true;

				// 第一个类描述总是映射为 SettingsStore，serialVersionUID 不一致时采用本地类描述
				@Override
				protected ObjectStreamClass readClassDescriptor()
						throws IOException, ClassNotFoundException {
					ObjectStreamClass streamDescriptor = super
							.readClassDescriptor();
					String className = streamDescriptor.getName();
					Class<?> targetClass;
					if (this.first)
						targetClass = SettingsStore.class;
					else {
						targetClass = Class.forName(className);
					}
					this.first = false;
					ObjectStreamClass localDescriptor = ObjectStreamClass
							.lookup(targetClass);
					// Falling back to the local descriptor when serialVersionUIDs differ lets a
					// file whose stored UID no longer matches still load rather than being
					// rejected.
					if ((localDescriptor != null)
							&& (localDescriptor.getSerialVersionUID() != streamDescriptor
									.getSerialVersionUID())) {
						return localDescriptor;
					}
					return streamDescriptor;
				}
			};
			settings = (SettingsStore) objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
			
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (Exception ignored) {
				}
			}

			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
			
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (Exception ignored) {
				}
			}			
		}

		return settings;
		
	}

	public final Object getValue(String key, Object defaultValue) {
		Object value = null;
		try {
			// Hashtable rejects a null key with NullPointerException, which is caught here so a
			// null key also yields defaultValue.
			value = get(key);
		} catch (NullPointerException e) {
		}
		
		if (value != null) {
			return value;
		}

		return defaultValue;
	}

	public final String getString(String key, String defaultValue) {
		// A stored value of another type makes this cast throw ClassCastException.
		return (String) getValue(key, defaultValue);
	}

	public final boolean putIfChanged(String key, Object value) {
		boolean changed = false;
		if (value == null)
			return changed;
			
		Object current = null;
		try {
			current = get(key);
		} catch (NullPointerException e) {
		}
		// Compares by reference: only the same object counts as unchanged, so an equal but
		// distinct value is stored again and reported as changed. A null value is never stored,
		// since Hashtable does not accept null values.
		if (current == value)
			return changed;
		put(key, value);
		changed = true;
		return changed;
	}
}
