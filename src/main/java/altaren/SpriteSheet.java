package altaren;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Representa una hoja de sprites. */
public class SpriteSheet {

  // Fuente que contiene los fotogramas.
  private Image sheet;

  // Numero total de fotogramas en la hoja.
  private int count;

  // Anchura y altura en pixels de cada fotograma.
  private int cellWidth, cellHeight;

  // Offsets de cada fotograma: X, Y.
  private short xOffsets[], yOffsets[];

  // Descripcion usada en los mensajes de error.
  private String description;

  /**
   * Genera en memoria los offsets y almacena las referencias a cada uno de los
   * sprites que forman la hoja.
   */
  public SpriteSheet(Image sheet,
                     int count,
                     int xOffs,
                     int yOffs,
                     int columns,
                     int cellWidth, int cellHeight) {
    this.sheet = sheet;

    this.cellWidth = cellWidth;
    this.cellHeight = cellHeight;
    this.count = count;

    // Offsets are laid out row by row, with the given number of columns per row. With xOffs 0,
    // cellWidth 16 and 4 columns, frame 5 sits at x 16 and y cellHeight. Offsets are cast to
    // short.
    xOffsets = new short[this.count];
    yOffsets = new short[this.count];

    int x = 0,
        y = 0;

    for (int i = 0; i < this.count; i++) {
      xOffsets[i] = (short) (xOffs + (x * cellWidth));
      yOffsets[i] = (short) (yOffs + (y * cellHeight));

      if (++x == columns) {
        x = 0;
        y++;
      }
    }

    // Captured once for the error messages.
    description = toString();
  }

  /** Dibuja un fotograma en el contexto indicado. */
  public final void drawFrame(Graphics g, int index, int x, int y,
                              int transform) {

    // Siempre se pinta al menos el primero.
    if (index == -1) {
      // Any other index out of range throws inside the try below and is only printed.
      index = 0;
    }
    
    int action = transform;

    // Sistema de transformacion distinto a MIDP.
    switch (transform) {
      case 1:
        action = Sprite.TRANS_NONE; break; // Sin transformacion
      case 90:
        action = Sprite.TRANS_ROT90; break;
      case 27:
        action = Sprite.TRANS_ROT270; break;
      case 18:
        action = Sprite.TRANS_ROT180; break;
      case -1:
        action = Sprite.TRANS_MIRROR; break;
      case -90:
        action = Sprite.TRANS_MIRROR_ROT90; break;
      case -27:
        action = Sprite.TRANS_MIRROR_ROT270; break;
      case -18:
        action = Sprite.TRANS_MIRROR_ROT180; break;
    }
    
    // Errors from drawRegion are caught and logged, and the frame is skipped.
    try {
      g.drawRegion(sheet,
                   xOffsets[index], yOffsets[index],
                   cellWidth, cellHeight,
                   action,
                   x, y,
                   Graphics.TOP | Graphics.LEFT);
    } catch (RuntimeException e) {
        System.out.println("error con " + description + ", en fotograma " + index + ", posicion " + action);
    }
    finally {
    }
  }
}
