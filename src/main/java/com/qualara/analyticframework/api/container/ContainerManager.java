package com.qualara.analyticframework.api.container;

import com.qualara.analyticframework.api.stream.StreamComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives each node of a stream a container service on a folder of its own under one folder.
 */
public class ContainerManager {

	private final String folder;
	private final List<ContainerService> services = new ArrayList<ContainerService>();

	public ContainerManager(String folder) {
		this.folder = folder;
	}

	public synchronized ContainerService getContainerService(StreamComponent component) {
		ContainerService service = new ContainerService(new File(folder, component.getId()));
		services.add(service);
		return service;
	}

	/**
	 * Deletes the containers the services made, and their folders.
	 */
	public synchronized void release() {
		for (ContainerService service : services) {
			service.release();
		}
		services.clear();
	}
}
