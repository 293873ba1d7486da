/*
 * Carries a response, held either as a string body or as a stream, together with a success flag,
 * an id and an arbitrary payload object. run does nothing in this class, so any handling of the
 * stored fields has to come from an override.
 */
package com.lanleza.InternetCall;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class RunnableResponce implements Runnable {
	public int id = 0;
	/**
	 * Defaults to Boolean false rather than null.
	 */
	public Object object = false;
	protected String Response = "";
	protected InputStream InputStream = null;
	protected Map<String, List<String>> headers = null;
	protected boolean isSuccess;

	public RunnableResponce() {
	}

	public void SetResponce(String Response) {
		this.Response = Response;
	}

	public void SetResponce(InputStream Response) {
		this.InputStream = Response;
	}

	public void SetSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public RunnableResponce(int id, Object object) {
		this.id = id;
		this.object = object;
	}

	@Override
	public void run() {
	}
}
