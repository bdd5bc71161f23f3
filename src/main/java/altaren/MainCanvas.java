package altaren;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Representa la pantalla de inicio del juego. Se gestiona el menu principal
 * <b>AltarenMIDlet</b>.
 */
class MainCanvas extends Canvas implements Runnable {

  /** Ambito del juego. */
  private final AltarenMIDlet midlet;

  /** Clase con las cadenas que se utilizaran mas adelante. */
  private final TextBank texts;

  /** Imagen que se muestra al iniciar la aplicacion. */
  private Image titleImage;

  /** Imagen que se muestra tras el inicio y en el menu principal. */
  private Image logoImage;

  /** Usado para mostrar el logo al inicializar la aplicacion. */
  private Thread thread;

  /** El usuario tiene guardado juego. */
  public boolean hasSave = false;

  /** Si se puede resumir el juego guardado. */
  public boolean canContinue = false;

  /** Indica si ha sido la primera vez que se juega. */
  public boolean firstPlay = true;

  /** Elemento que esta seleccionado del menu. */
  public int selection = 1;

  /** Puntuacion y nivel guardados. */
  public int savedScore = 0, savedLevel= 0;

  /** Indica la pagina que se muestra (cada 9 lineas hay una nueva). */
  private int pageIndex = 0;

  /** Datos correspondientes al menu en si. */
  private String[] menuItems = new String[9];
  public boolean[] itemEnabled = new boolean[9];

  /** Booleanos para definir el estado de la aplicacion. */
  private boolean showingSplash = false;
  private boolean onSplash = true;
  public boolean menuVisible = true;
  private boolean inScores = false;          
  private boolean pageFull = false;
  private boolean inCredits = false;
  private boolean inOptions = false;
  public boolean inIntro = false;
  public boolean inPrompt = false;
  public boolean showingLevel = false;
  public int exitMode = 0;

  /** Coordenada Y referente a la lista de creditos. */
  private int creditsY = 0;

  /** Para poder desplazar el texto. */
  public int scrollY;

  /**
   * Items 0 and 8 start disabled. loadProgress and keyPressed are the places that enable them.
   */
  MainCanvas(AltarenMIDlet midlet, TextBank texts) {

    this.midlet = midlet;
    this.texts = texts;
    
    try {
      titleImage = Image.createImage("/altaren/png/ps.png");
      logoImage = Image.createImage("/altaren/png/ss.png");
    } catch (IOException ex) {
    }
    
    menuItems[0] = new String(texts.getLine((short) 0));
    itemEnabled[0] = false;

    menuItems[1] = new String(texts.getLine((short) 1));
    itemEnabled[1] = true;

    menuItems[2] = new String(texts.getLine((short) 2));
    itemEnabled[2] = true;

    menuItems[3] = new String(texts.getLine((short) 3));
    itemEnabled[3] = true;

    menuItems[4] = new String(texts.getLine((short) 4));
    itemEnabled[4] = true;

    menuItems[5] = new String(texts.getLine((short) 5));
    itemEnabled[5] = true;

    menuItems[6] = new String(texts.getLine((short) 6));
    itemEnabled[6] = true;

    menuItems[7] = new String(texts.getLine((short) 7));
    itemEnabled[7] = true;

    menuItems[8] = new String(texts.getLine((short) 8));
    itemEnabled[8] = false;

  }

  /**
   * Reads flags 2, 1 and 5 into sound, music and resume state. Index 0 of the saved pair is the
   * level and index 1 is the score. A saved level above 0 enables item 0 and selects it. Any
   * exception disables resume and sets savedLevel back to 0.
   */
  public final void loadProgress() {
    try {
      /* Se cargan datos de: */
      Settings.sfxOn = Settings.getFlag(2);
      Settings.musicOn = Settings.getFlag(1);
      canContinue = Settings.getFlag(5);
      /* Primero nivel, segundo puntuacion.*/
      savedLevel = Settings.loadIntPair()[0];
      savedScore = Settings.loadIntPair()[1];
      
      /* Inicializa el flag para permitir resumir. */
      if(savedLevel > 0){
        itemEnabled[0] = true;
        selection = 0;
      } else {
        canContinue = false;
        itemEnabled[0] = false;
      }
    } catch(Exception e){
      itemEnabled[0] = false;
      savedLevel = 0;
    }   
  }

  /**
   * States are checked in a fixed order, and only the first one that matches handles the key.
   */
  public final void keyPressed(int key) {
  if(onSplash){
    // Only key 5 leaves the title image. It starts the 4-second logo timer, which also loads the
    // saved progress.
    if(Canvas.KEY_NUM5 == key){
      onSplash = false;
      showingSplash = true;
      startSplashTimer();
      midlet.canvas.repaint();

      // A RuntimeException from playing music is caught so the logo still shows.
      try{
        SoundManager.playMusic((byte) 3, true);
      } catch(RuntimeException ex){
        System.out.println("musica no soportada");
      }
    }
  } else if(showingSplash){
    // Any key pressed during the logo ends it before the timer does.
    endSplash();
  } else if(showingLevel){
      showingLevel = false;
      // exitMode 0 resumes with the saved level and score. Any other value calls startLevel
      // without arguments.
      if(this.exitMode == 0){
          this.midlet.startLevel(this.savedLevel, this.savedScore);
      } else {
          this.midlet.startLevel();
      }

  } else if(inPrompt){
    inPrompt = false;
    menuVisible = true;
} else if(inIntro){ // en caso de estar leyendo la introduccion.
      // Raw code 22 and key 6 are accepted alongside the right game action. The left branch uses
      // 21 and key 4 in the same way.
      if(Canvas.RIGHT == getGameAction(key) || 22 == key || Canvas.KEY_NUM6 == key){
          inIntro = false;
          menuVisible = true;
          selection = 1;
          SoundManager.playMusic((byte) 3, true);
          repaint();
      }

  } else {
    // Items 0 and 8 are recomputed on every key press, so changes to hasSave or canContinue take
    // effect at the next press.
    itemEnabled[0] = hasSave || canContinue;
    itemEnabled[8] = hasSave; // moverse por opcion de muerte.


    if(Canvas.RIGHT == getGameAction(key) || 22 == key || Canvas.KEY_NUM6 == key){
      if(inScores || inCredits || inOptions){
        handleAction(6);
      } else {
        // Skips disabled items and wraps around the 9 entries. At least one item must be enabled
        // for this loop to end.
        do{
          selection++;
          if(selection == itemEnabled.length){
            selection = 0;
          }
        }while(!itemEnabled[selection]);
      }
    } else if(Canvas.LEFT == getGameAction(key) || 21 == key || Canvas.KEY_NUM4 == key){
      if(inScores || inCredits || inOptions){
        handleAction(4);
      } else {
        do{
          selection--;
          if(selection < 0){
            selection = itemEnabled.length - 1;
          }
        }while(!itemEnabled[selection]);
      }
    } else if(getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5){
        handleAction(5);
    }

    midlet.canvas.repaint();
  }
  }

  private final String onOffText(boolean on) {
    return texts.getLine(on ? (short) 9 : (short) 10);
  }

  /** Acciones: 4 atras, 5 seleccionar, 6 adelante. */
  private final void handleAction(int action) {
    // Select only acts in the main menu. Back and forward only act in the scores, options and
    // credits screens.
    switch (action) {
      case 5:
        if (!inScores && !inCredits && !inOptions) {
          switch (selection) {
            case 0: //Continuar.
              menuVisible = false;
            // After the first play, the level starts at once. The first time, the loading screen
            // for the saved level is shown, and the next key starts it.
            if(!firstPlay){
              SoundManager.stopMusic();
              midlet.startLevel();
              break;
            }
            exitMode = 0;
            midlet.gameCanvas.tilemap.stage = this.savedLevel;
            showingLevel = true;
            firstPlay = false;
            menuVisible = false;
              
            break;
            case 1:
                // Se borran todos los datos guardados.
            exitMode = 0;
            midlet.gameCanvas.tilemap.stage = 0;
            Settings.saveIntPair(0, 0);
            this.savedLevel = 0;
            this.savedScore = 0;
            firstPlay = false;
            showingLevel = true;
            menuVisible = false;

            break;
          case 2: //Ver puntuaciones.
              inScores = true;
              pageIndex = 0;
              menuVisible = false;
            break;
          case 3:
              inScores = false;
              menuVisible = false;
              inOptions = true;
            break;
          case 4:
            // Flag 2 is the flag that loadProgress reads into sfxOn.
            if (Settings.sfxOn == true) {
              Settings.setFlag(2, false);
              SoundManager.stopMusic();
            } else {
              Settings.setFlag(2, true);
              SoundManager.playMusic((byte) 3, true);
            }
            break;
          case 5:
            // Flag 1 is the flag that loadProgress reads into musicOn.
            if (Settings.musicOn == true) {
              Settings.setFlag(1, false);
              SoundManager.stopMusic();
            } else {
              Settings.setFlag(1, true);
              SoundManager.playMusic((byte) 3, true);
            }
            break;
          case 6:
              // The repaint thread is unpaused at 100 ms so the credits scroll. The back action
              // pauses it again.
              SoundManager.playMusic((byte) 4, true);
              inCredits = true;
              creditsY = 28;
              midlet.canvas.repaintThread.paused = false;
              midlet.canvas.repaintThread.delay = 100;
              menuVisible = false;
            break;
          case 7:   
            midlet.exitApp();
            break;
          case 8:   // Acabar con la vida del jugador.
            midlet.gameCanvas.hero.dead = true;
            midlet.startLevel();
            break;
          }
        }
        break;
            case 4:
              if (inScores) {
                // Back moves one page down, and from page 0 it leaves the scores screen.
                if (pageIndex > 0) {
                  pageIndex--;
                  pageFull = false;
                } else {
                  pageIndex = 0;
                  pageFull = false;
                  inScores = false;
                  menuVisible = true;
                }
              } else if(inOptions){
                inOptions = false;
                inScores = false;
                menuVisible = true;
              } else if (inCredits) {
                inCredits = false;
                midlet.canvas.repaintThread.paused = true;
                menuVisible = true;
                SoundManager.playMusic((byte) 3, true);
              }
              break;
            case 6:
              if (inScores) {
                // pageFull is only set while painting, so it reflects the last page drawn. Forward
                // on that page leaves the scores screen.
                if (!pageFull) {
                  pageIndex++;
                } else {
                  inScores = false;
                  pageFull = false;
                  menuVisible = true;
                }
              }
              break;
    }
  }

  public final void paint(Graphics g) {
    int screenWidth = midlet.canvas.getWidth();
    int screenHeight = midlet.canvas.getHeight();

    // The whole screen is cleared to black on every paint, and states are tested in the same order
    // as in keyPressed.
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);

    g.setColor(0xFFFFFF);

    if (onSplash) {

      drawSplash(g);
    } else if(showingSplash){
      drawLogo(g);
    } else if(showingLevel){
    // Passes savedLevel minus 1, which is -1 right after a new game.
    midlet.gameCanvas.drawLoading(g, savedLevel - 1);
    
    } else {
      /*
       * Se define la fuente pequena del sistema.
       */
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_SMALL));
      if (menuVisible == true) {
        drawLogo(g);
      }
      int y = 0;
      if(inIntro){
          // y is reused as the horizontal centre. scrollY drops by 1 on each paint, so the text
          // moves up one pixel per repaint.
          y = screenWidth >> 1;
          int posY = scrollY--;
          String str = texts.getLine((short) 24);
          Vector stringList = wrapText(str);

          // Se procede a dibujar la cadena.
          for (int i = 0, j = posY; (i < stringList.size())
          && (j < screenHeight - 20); i++,
              j += 18) {
              // Lines are 18 pixels apart and are drawn only between 20 and the screen height
              // minus 20.
              if(j > 20) {
              g.drawString((String) stringList.elementAt(i), y, j,
              Graphics.HCENTER | Graphics.BOTTOM);
              }
          }

          // Para incluir el mensaje de salida de la introduccion.
          g.drawString(texts.getLine((short) 15),
                       screenWidth - 3, screenHeight - 3, Graphics.BOTTOM
                       | Graphics.RIGHT);
      } else if (inScores) { // Pantalla de puntuaciones
        int incY = 9;
        y = 28;
        String str = texts.getLine((short) 30);
        Vector scoreLines = wrapText(str);

        for (int i = 0, cY = y; i < incY; i++) {

          if (i + (pageIndex * incY) < scoreLines.size()) {
            g.drawString((String) scoreLines.elementAt(i +
                                                       (pageIndex * incY)),
                         (screenWidth >> 1), cY,
                         Graphics.HCENTER |
                         Graphics.BOTTOM);
          } else {
            pageFull = true;
          }

          cY += 17;
        }

        // Por ultimo se imprime mensaje de atras y adelante.
        g.drawString(texts.getLine((short) 14), 4,
                     screenHeight - 4, Graphics.LEFT |
                     Graphics.BOTTOM);
        g.drawString(texts.getLine((short) 15),
                     screenWidth - 4, screenHeight - 4, Graphics.RIGHT |
                     Graphics.BOTTOM);
      } else if(inOptions) {
          y = 28;
          String []texto = new String[5];
          // Each option label gets its key digit appended.
          texto[0] = new String(texts.getLine((short) 27) + " 2");
          texto[1] = new String(texts.getLine((short) 25) + " 4");
          texto[2] = new String(texts.getLine((short) 26) + " 6");
          texto[3] = new String(texts.getLine((short) 28) + " 8");
          texto[4] = new String(texts.getLine((short) 29) + " 5");
          y += 34;
          for(int i = 0; i < 5; i++){
              g.drawString( texto[i], (screenWidth >> 1), y, Graphics.HCENTER | Graphics.BOTTOM);
              y += 17;

          }
          g.drawString(texts.getLine((short) 14), 4,
                       screenHeight - 4, Graphics.LEFT |
                       Graphics.BOTTOM);
      } else if (inCredits) {

        // Se defienen las cadenas que se imprimiran en la seccion de los creditos.
        String str[] = new String[14];
        str[0] = new String("Aquiles Versus Altaren");
        str[1] = new String("");
        str[2] = "Pixel Norte";
        str[3] = "Asesores Digitales";
        str[4] = "";
        str[5] = texts.getLine((short) 31);
        str[6] = texts.getLine((short) 32);
        str[7] = "";
        str[8] = texts.getLine((short) 33);
        str[9] =  texts.getLine((short) 34);
        str[10] =  "Pixel Norte";
        str[11] =  "Taller de Codigo";
        str[12] =  "";
        str[13] =  "www.pixelnorte.example";

          // Se procede a dibujar la cadena.
        for (int i = 0, j = creditsY+28; i < str.length; i++, j += 17) {
          if( j > 16 && j < screenHeight-60) g.drawString(str[i],
                                   (screenWidth >> 1), j,
                                   Graphics.HCENTER | Graphics.TOP);
        }

        g.drawString(texts.getLine((short) 14), 4,
                     screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
        // Decremented on each paint, so the scroll speed follows the repaint thread delay.
        creditsY--;
      } else {

        // Se imprime la entrada del menu seleccionada.
        String itemStr = menuItems[selection];
        int displayX = screenWidth >> 1;
        int displayY = screenHeight - 20;

        // Items 4 and 5 are rebuilt with their on/off text, and their menuItems entry is not used.
        if (selection == 4) {
          itemStr = new StringBuffer(texts.getLine((short) 4)).append(" ").
            append(onOffText(Settings.sfxOn)).toString();
        } else if (selection == 5) {
          itemStr = new StringBuffer(texts.getLine((short) 5)).append(" ").
              append(onOffText(Settings.musicOn)).toString();
        }

        midlet.gameCanvas.drawText(g, itemStr, displayX, displayY, true);
      }
    }
  }

  /**
   * Este metodo es para ajustar el texto al ancho de la pantalla sin dividir
   * las palabras.
   * @param str String: Cadena a ajustar.
   * @return Vector: Cada elemento sera una linea.
   */
  private final Vector wrapText(String str)
  {
    Vector stringList = new Vector();
    int begin = 0;
    final int COLUMNS = 28;

    while(begin < str.length()){
        String aux = new String();
        int startPos = begin;
        int endPos = startPos + COLUMNS;

        // Se busca el espacio por la derecha.
        if(endPos < (str.length()-1)){
            while( str.charAt(endPos) != ' '){
                endPos--;
            }
            aux = str.substring(startPos, endPos);
            stringList.addElement(aux);

            begin = endPos + 1;
        }else{ //Sobrepasa el limite
            aux = str.substring(begin, str.length());

            stringList.addElement(aux);
            begin = str.length();
        }
    }

    return stringList;
  }

  /**
   * Progress is loaded before the thread starts, so the menu state is ready when the logo ends.
   */
  public final void startSplashTimer() {
    thread = new Thread(this);
    /*
     * Antes de poder mostrar el menu, se ha de actualizar el flag que indica si
     * hay datos guardados o no.
     */
    loadProgress();
    thread.start();
  }

  private final void endSplash() {
    thread = null;
    showingSplash = false;
    midlet.canvas.repaint();
  }

  public final void run() {
    try {
      // The logo stays for 4 seconds. endSplash runs afterwards even if a key has already ended
      // the logo.
      Thread.sleep(4000L);
    } catch (InterruptedException ex) {
    }
    endSplash();
  }

  /**
   * Muestra la imagen central en la inicializacion de la aplicacion.
   * @param g Graphics: Contexto grafico donde se dibujara la imagen.
   */
  private final void drawSplash(Graphics g) {
    g.drawImage(titleImage, midlet.canvas.getWidth() >> 1, midlet.canvas.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * Muestra la imagen del menu, centrada en pantalla.
   * @param g Graphics: Contexto grafico donde se dibujara la imagen.
   */
  private final void drawLogo(Graphics g) {
    int cX = midlet.canvas.getWidth() >> 1;
    int cY = midlet.canvas.getHeight() >> 1;
    
    g.drawImage(logoImage, cX, cY, Graphics.HCENTER | Graphics.VCENTER);
  }
}
