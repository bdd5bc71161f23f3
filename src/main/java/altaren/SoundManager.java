/*
 * Plays MIDI music and WAV effects through MMAPI Players held in static arrays, so an instance
 * must be constructed before any static method runs. One track and one effect are tracked as
 * current. Starting music stops the previous track and also the current effect when an effect was
 * started last; starting an effect stops only the previous effect.
 */
package altaren;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundManager
{

	private static final String[] musicNames = { "corazon", "final_fase", "intro", "menu", "about" };
	private static final String[] sfxNames = { "espada2", "espada_cae", "espada", "golpelargo" ,"hiere" };
	/**
	 * Effects flagged true restart on every request, even while music and another effect are
	 * playing.
	 */
	private static final boolean sfxLooping[] = {
		false, false, false, true, true
	};
	private static byte currentSfx;
	private static byte currentMusic;
	private static boolean musicActive = true;
	public static Player musicPlayers[];
	private static Player sfxPlayers[];

	/**
	 * Creates and realizes every player from /altaren/midis/, prefetching the effects up front. An
	 * exception ends the loop and leaves the remaining entries null.
	 */
	public SoundManager() {
		musicPlayers = new Player[musicNames.length];
		sfxPlayers = new Player[sfxNames.length];
		try {
			int i;
			for (i = 0; i < musicPlayers.length; i++) {
				musicPlayers[i] = Manager.createPlayer(getClass().getResourceAsStream("/altaren/midis/" + musicNames[i] + ".mid"), "audio/midi");
				musicPlayers[i].realize();
			}

			currentMusic = 0;
			for (i = 0; i < sfxPlayers.length; i++) {
				sfxPlayers[i] = Manager.createPlayer(getClass().getResourceAsStream("/altaren/midis/" + sfxNames[i] + ".wav"), "audio/x-wav");
				sfxPlayers[i].realize();
				sfxPlayers[i].prefetch();
			}

			currentSfx = 0;
		} catch (MediaException mediaexception) {
			System.out.println("problemas creando sonidos");
			System.out.println("media error: " + mediaexception);
		} catch (Exception exception) {
			System.out.println("exception error : " + exception);
		}
	}

	/**
	 * A looping request gets loop count -1, which MMAPI repeats forever; otherwise 1. Nothing
	 * plays while Settings.musicOn is false.
	 */
	public static final void playMusic(byte track, boolean loop) {
		int loopCount = 1;
		if (loop) {
			loopCount = -1;
		}
		if (!Settings.musicOn) {
			return;
		}
		try {
			if (!musicActive) {
				sfxPlayers[currentSfx].stop();
				sfxPlayers[currentSfx].deallocate();
			}
			musicPlayers[currentMusic].stop();
			musicPlayers[currentMusic].deallocate();
			musicPlayers[track].prefetch();
			musicPlayers[track].setMediaTime(0L);
			musicPlayers[track].setLoopCount(loopCount);
			musicPlayers[track].start();
			currentMusic = track;
			musicActive = true;
		} catch (MediaException mediaexception)
		{
		} catch (Exception exception)
		{
			System.out.println("error sonando musica");
		}
	}

	public static final void stopMusic() {
		try {
			musicPlayers[currentMusic].stop();
			musicPlayers[currentMusic].deallocate();
		} catch (MediaException mediaexception) {
		}
	}

	/**
	 * A non-looping request is dropped while both the current effect and the music are STARTED;
	 * otherwise the current effect is stopped and released and the new one started.
	 */
	public static final void playSfx(byte sfx) {
		if (!Settings.sfxOn) {
			return;
		}
		try {
			if (sfxLooping[sfx] || sfxPlayers[currentSfx].getState() != Player.STARTED || musicPlayers[currentMusic].getState() != Player.STARTED) {
				sfxPlayers[currentSfx].stop();
				sfxPlayers[currentSfx].deallocate();
				sfxPlayers[sfx].start();
				currentSfx = sfx;
				musicActive = false;
			}
		} catch (Exception exception)
		{
			System.out.println("error de sonido");
		}
	}

	public static final void skipSound(short duration) {
	}
}
