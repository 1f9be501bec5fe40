package com.sydetec.android.sdk;

/** 
 * A proxy object used to switch between predefined environments
 * (Devint, Beta, Live).
 */
public class SydetecEnvironment
{
	private String url;
	public String Description;

	/**
	 * Stores the description and base URL exactly as given, without validation.
	 */
	public SydetecEnvironment(String description, String baseUrl)
	{
		this.Description = description;
		this.url = baseUrl;
	}

	public String getUrl()
	{
		return this.url;
	}

	public String getDescription()
	{
		return this.Description;
	}

}
