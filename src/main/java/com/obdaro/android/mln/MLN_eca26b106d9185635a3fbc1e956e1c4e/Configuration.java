/*
 * Reads config.properties from the classpath and turns chosen entries into plugin objects. Each
 * key is matched only by its prefix, and its value is a class name that is loaded and built
 * through its no-argument constructor. Pageview and video play handlers are appended to their
 * lists, while a publisher replaces the current one. After load returns, the publisher is never
 * null, because DefaultPublisher fills the gap when none was built. The getters return the fields
 * themselves, so callers see and share any later changes.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.PageviewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class Configuration {

	private Properties properties = new Properties();
	private List<PageviewHandler> pageviewHandlers = new ArrayList<>();
    private List<VideoPlayHandler> videoPlayHandlers = new ArrayList<>();
	private Publisher publisher;

    public Properties getProperties() {
        return properties;
    }

    public List<PageviewHandler> getPageviewHandlers() {
        return pageviewHandlers;
    }

    public List<VideoPlayHandler> getVideoPlayHandlers() {
        return videoPlayHandlers;
    }

	public Publisher getPublisher() {
		return publisher;
	}

    public void load() throws IOException {
        // If the resource is absent, the stream is null and Properties.load throws
        // NullPointerException, not IOException.
        try (InputStream stream = Configuration.class.getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(stream);
        }
        // Properties is a Hashtable, so keys come in no set order. The file therefore fixes
        // neither the order of handlers in the lists nor which publisher wins when several
        // publisher keys exist.
        Set<Object> keys = properties.keySet();
        for (Object keyObject : keys) {
            String key = keyObject.toString();
            String value = properties.getProperty(key);
            Logger.logDebug("Config[" + key + "] = '" + value + "'");
            // The text after the dot only keeps keys distinct, so pageviewhandler.a and
            // pageviewhandler.b both load. Keys with no known prefix are only logged.
            if (key.startsWith("pageviewhandler.")) {
                loadPageviewHandler(value);
            } else if (key.startsWith("videoplayhandler.")) {
            	loadVideoPlayHandler(value);
            } else if (key.startsWith("publisher.")) {
            	loadPublisher(value);
            }
        }
		// No publisher class set? use default.
		if(publisher == null) {
			// This also covers a publisher key whose class failed, because loadPublisher leaves
			// the field untouched on failure.
			publisher = new DefaultPublisher();
		}
    }

    /**
     * Lookup and construction failures are logged and skipped, so the list only grows by working
     * instances. A class that does not implement PageviewHandler makes the cast throw
     * ClassCastException, which is not caught here and leaves load.
     */
    @SuppressWarnings("unchecked")
    public void loadPageviewHandler(String className) {
        Logger.logDebug("Loading pageview handler: " + className);
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.logWarning("Failed to load pageview handler with classname: " + className);
            return;
        }
        PageviewHandler instance = null;
        try {
            instance = (PageviewHandler) clazz.newInstance();
        } catch (IllegalAccessException e) {
            Logger.logWarning("Cannot create an instance of: " + className, e);
        } catch (InstantiationException e) {
            Logger.logWarning("Cannot create an instance of: " + className, e);
        }
        if (instance != null) {
            pageviewHandlers.add(instance);
        }
    }

	/**
	 * Follows the same steps as loadPageviewHandler, but it is private, so video play handlers
	 * come only from load.
	 */
	@SuppressWarnings("unchecked")
	private void loadVideoPlayHandler(String className) {
		Logger.logDebug("Loading video play handler: " + className);
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.logWarning("Failed to load video play handler with classname: " + className);
            return;
        }
        VideoPlayHandler instance = null;
        try {
            instance = (VideoPlayHandler) clazz.newInstance();
        } catch (IllegalAccessException e) {
            Logger.logWarning("Cannot create an instance of: " + className, e);
        } catch (InstantiationException e) {
            Logger.logWarning("Cannot create an instance of: " + className, e);
        }
        if (instance != null) {
            videoPlayHandlers.add(instance);
        }
	}

	/**
	 * Replaces any earlier publisher. If the class name is unknown or cannot be instantiated, the
	 * current publisher is kept.
	 */
	public void loadPublisher(String className) {
		Logger.logDebug("Loading publisher: " + className);
		Class clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Logger.logWarning("Failed to load publisher with classname: " + className);
			return;
		}
		Publisher instance = null;
		try {
			instance = (Publisher) clazz.newInstance();
		} catch (IllegalAccessException e) {
			Logger.logWarning("Cannot create an instance of: " + className, e);
		} catch (InstantiationException e) {
			Logger.logWarning("Cannot create an instance of: " + className, e);
		}
		if (instance != null) {
			this.publisher = instance;
		}
	}

}
