/*
 * Plays MIDI tracks stored as XOR-encoded resources under /res/, keeping at most one loaded
 * player, in slot 0. playTrack loads and prefetches a track, startLoop starts it at the saved
 * volume, and stopAll releases it. The playing flag turns playTrack into a no-op until stopAll has
 * run. The class also listens to each player it creates, and stops the music at end of media while
 * screenState is 2.
 */
package src;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

//plays the encoded midi tracks packed in the jar
final class MusicPlayer implements PlayerListener
{
	/**
	 * Four slots are allocated lazily, but loadPlayer only ever fills slot 0.
	 */
	private Player[] players;
	private boolean playing;

	private String[] trackNames = {"menu", "win", "ingame", "completeDead"}; //track 2 is played in a random variant
	private String[] variants = {"1", "2", "3", "4"}; //rnd playback when loading anything from the ingame set
	/**
	 * Starts at -1 so the first random pick accepts any variant.
	 */
	private int lastVariant = -1;

	private Random random = new Random();

	public MusicPlayer()
	{
		this.playing = false;
	}

	public final void playTrack(int trackId)
	{
		if (this.playing) //something is still playing - nested audio currently not supported
			return;

		if (this.players == null)
			this.players = new Player[4];

		if (trackId == 2) //we will replace the track title with a random track variant
		{
			int rndVar = 0;
			boolean found = false;

			// Rerolls until the pick differs from the previous one, so the same ingame variant
			// never plays twice in a row. With four variants, each roll after the first play
			// succeeds three times in four.
			while (!found)
			{
				rndVar = this.random.nextInt(variants.length);

				if (rndVar != this.lastVariant)
					found = true;
			}

			this.lastVariant = rndVar;

			// For example, rndVar 2 gives "/res/ingame3.m".
			this.loadPlayer(0, "/res/" + trackNames[trackId] + variants[rndVar] + ".m", "audio/midi");
		}
		else
			this.loadPlayer(0, "/res/" + trackNames[trackId] + ".m", "audio/midi");

		// Set even when loading failed, so stopAll must run before another track can be loaded.
		this.playing = true;
	}

	public final void stopAll()
	{
		if (!this.playing)
			return;

		if (this.players == null)
			return;
		for (int i = 0, len = this.players.length; i < len; i++)
		{
			if (this.players[i] != null)
			{
				try
				{
					// Failures are ignored so that the remaining slots are still released and
					// nulled.
					this.players[i].deallocate();
					this.players[i].close();
				}
				catch (Exception e)
				{
				}

				this.players[i] = null;
			}
		}
		System.gc();

		this.playing = false;
	}

	private void loadPlayer(int index, String resourceName, String mediaType)
	{
		InputStream myInputStream = null;
		try
		{
			myInputStream = this.getClass().getResourceAsStream(resourceName); //read the sound from jar packed resources
		}
		catch (Exception e)
		{
		}

		try
		{
		// Any failure here is swallowed, so slot 0 can stay null. Later calls on it then fail
		// inside their own catches.
		this.players[0] = Manager.createPlayer(new XorInputStream(myInputStream), mediaType);
		this.players[0].addPlayerListener(this);
		}
		catch (Exception e)
		{
		}

		try
		{
		this.players[0].prefetch();
		}
		catch (Exception e)
		{
		}

		try
		{
			myInputStream.close();
		}
		catch (Exception e)
		{
		}
	}

	public final void startLoop(int index, int loopCount)
	{
		try
		{
		// With volume 0 the track is never started.
		if (GameData.volume == 0)
			return;
		
		// Avoids restarting a track that is already playing.
		if (this.players[0].getState() == Player.STARTED)
			return;
		
		// For example, a loopCount of 0 becomes -1, which MMAPI treats as looping indefinitely.
		loopCount -= 1;

		try
		{
			this.players[0].prefetch();
		}
		catch (Exception e)
		{
		}

		try
		{
			this.players[0].setLoopCount(loopCount);
		}
		catch (Exception e)
		{
		}
		
		this.setVolume(0, GameData.volume);

		try
		{
			this.players[0].start();
		}
		catch (Exception e)
		{
		}
		}
		catch (Exception e)
		{
		
		}
	}

	public final void setVolume(int index, int volume)
	{
		try
		{
			// A player without a VolumeControl yields null, and the resulting exception is caught,
			// leaving the default level.
			VolumeControl volCtrl = (VolumeControl) this.players[ index ].getControl("VolumeControl");
			volCtrl.setLevel(volume);
		}
		catch (Exception exc)
		{
		}
    }

	public final void	playerUpdate(Player player, String event, Object eventData)
	{
		if(event == PlayerListener.END_OF_MEDIA)
		{
			if(Fony3DFruities.screenState == 2)
			{
				this.stopAll();
				Utils.setMode(false);
			}
		}
    }

}
