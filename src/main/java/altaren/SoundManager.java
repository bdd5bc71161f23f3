package altaren;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundManager
{

	private static final String[] musicNames = { "corazon", "final_fase", "intro", "menu", "about" };
	private static final String[] sfxNames = { "espada2", "espada_cae", "espada", "golpelargo" ,"hiere" };
	private static final boolean sfxLooping[] = {
		false, false, false, true, true
	};
	private static byte currentSfx;
	private static byte currentMusic;
	private static boolean musicActive = true;
	public static Player musicPlayers[];
	private static Player sfxPlayers[];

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

	public static final void playMusic(byte byte0, boolean flag) {
		int i = 1;
		if (flag) {
			i = -1;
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
			musicPlayers[byte0].prefetch();
			musicPlayers[byte0].setMediaTime(0L);
			musicPlayers[byte0].setLoopCount(i);
			musicPlayers[byte0].start();
			currentMusic = byte0;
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

	public static final void playSfx(byte byte0) {
		if (!Settings.sfxOn) {
			return;
		}
		try {
			if (sfxLooping[byte0] || sfxPlayers[currentSfx].getState() != Player.STARTED || musicPlayers[currentMusic].getState() != Player.STARTED) {
				sfxPlayers[currentSfx].stop();
				sfxPlayers[currentSfx].deallocate();
				sfxPlayers[byte0].start();
				currentSfx = byte0;
				musicActive = false;
			}
		} catch (Exception exception)
		{
			System.out.println("error de sonido");
		}
	}

	public static final void skipSound(short word0) {
	}
}
