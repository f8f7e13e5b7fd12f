/*
 * Keeps the file transfer projects under way in one shared instance, keyed by project ID. The file
 * sender removes a project here when its transfer completes or is disrupted.
 */
package com.mivetec.es.communicate.framework;

import com.mivetec.es.communicate.framework.model.TransferingProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 正在传输的文件项目，按项目ID保存。
 */
public class TransferingProjectManager {
	/**
	 * A single instance created at class load, shared by every caller.
	 */
	private static final TransferingProjectManager instance = new TransferingProjectManager();
	/**
	 * A concurrent map, so lookups and removals from different threads need no extra locking.
	 */
	private final Map<String, TransferingProject> projects = new ConcurrentHashMap<String, TransferingProject>();

	public static TransferingProjectManager getInstance() {
		return instance;
	}

	/**
	 * Returns null when no project has that ID.
	 */
	public TransferingProject get(String projectID) {
		return projects.get(projectID);
	}

	public void remove(String projectID) {
		projects.remove(projectID);
	}
}
