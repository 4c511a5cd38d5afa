/*
 * Holds one sound's name, id and position plus a loaded flag that starts false; name and id are
 * fixed after construction, while position and the flag can change.
 */
package com.bravimex.soundboards.censor;

public class WebSoundEffect 
{
	private String soundName;
	private int soundId;
	private boolean soundLoaded;
	private int soundPosition;

	public WebSoundEffect(String name, int id, int position)
	{
		super();

		soundLoaded = false;
		
		soundName = name;
		soundId = id;
		soundPosition = position;
	}
	
	public boolean getSoundLoaded()
	{
		return soundLoaded;
	}
	
	public void setSoundLoaded(boolean load)
	{
		soundLoaded = load;
	}
	
	public void setSoundPosition(int position)
	{
		soundPosition = position;
	}	
	
	public String getSoundName()
	{
		return soundName;
	}
	
	public int getSoundId()
	{
		return soundId;
	}
	
	public int getSoundPosition()
	{
		return soundPosition;
	}
}
