/*
 * Holds the tile grid of one stage, decodes it from a run-length resource and draws it over a
 * parallax backdrop in a 176-pixel view. loadLevel, reached through setPosition and resetOffsets,
 * clears the grid, scatters backdrop objects, decodes the level bytes into cell codes and loads
 * the stage's images. scrollHorizontal and scrollVertical then shift the shared scroll and layer
 * offsets that paint, paintBackground, paintGround and paintClouds read each frame. getCell
 * answers collision probes and consumes some cells as it reads them, handing them to the
 * GameCanvas. Cells are 44 pixels square, and row 0 is never loaded or drawn.
 */
package altaren;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameField
{

    /**
     * Grid size in cells, set by setLevelSize; the grid and the decode buffer are both sized from
     * it, so it must match the stage before loadLevel runs.
     */
    public int levelWidth;
    public int levelHeight;
    private int startX;
    private int startY;
    /**
     * Screen position of column 0 and row 0, so moving further into the level makes these more
     * negative; paint derives the first visible cell from them.
     */
    private int scrollX;
    private int scrollY;
    private int viewX;
    private int bgScrollY;
    /**
     * The camera moves opposite to scrollX and scrollY by the same amounts.
     */
    public int cameraX;
    public int cameraY;
    public int tileHeight;
    public boolean active;
    Random random;
    public int speed;
    public int extraGap;
    /**
     * Number of objectX and objectY entries that paintBackground draws; stage 1 sets it to 0, and
     * stages 4 to 6 leave the previous value.
     */
    private byte objectCount;
    public byte startCol;
    public byte startRow;
    /**
     * Indexed [column][row].
     */
    public byte cells[][];
    /**
     * Backdrop object positions in layer pixels; each x is the previous one plus a positive gap,
     * so the list is ascending.
     */
    private short objectX[];
    private short objectY[];
    /**
     * Current rainSprites frame, cycling 0, 1, 2.
     */
    private byte animFrame;
    private int rainX;
    private int rainY;
    private boolean rainActive = false;
    /**
     * Exact byte count of each stage's compressed resource, which loadLevelData reads in full.
     */
    private static final short[] levelDataLengths = {
        176, 332, 198, 242, 255, 205, 684
    };
    /**
     * Per stage: width in cells, height in cells, tileHeight.
     */
    private static final byte[][] levelSizes = {
        {
            96, 7, 32
        }, {
            40, 21, 32
        }, {
            96, 7, 32
        }, {
            120, 7, 32
        }, {
            120, 7, 32
        }, {
            40, 12, 36
        }, {
            120, 12, 36
        }
    };
    // rows: cloud y, object width, object y offset, ground y; one column per stage
    private static final short[][] layerOffsets = {
        {
            220, 0, 220, 220, 220, 0, 0
        }, {
            48, 0, 55, 88, 88, 44, 44
        }, {
            83, 0, 138, 72, 0, 58, 114
        }, {
            172, 0, 172, 165, 172, 0, 0
        }
    };
    private static final int[][] paletteColors = {
        {
            0x24356C, 0x488F, 0x3F7F, 0x3F003F, 0x7F003F, 0xBF0000, 0xFF0000
        }, {
            0x24356C, 0x488F, 0x3F7F, 0x3F3F3F, 0x7F3F3F, 0xBF7F00, 0xFF7F00
        }, {
            0x24356C, 0x488F, 0x3F7F, 0x7F7F3F, 0xBF7F3F, 0xE49800, 0xFFBF00
        }, {
            0x24356C, 0x488F, 0x3F7F, 0x3F3F3F, 0x7F3F3F, 0xBF7F00, 0xFF7F00
        }
    };
    private int lastState;
    private GameCanvas game;
    public SpriteSheet blockSprites;
    private SpriteSheet rainSprites;
    public SpriteSheet hazardSprites;
    private Image topImage;
    private Image cloudImage;
    private Image groundImage;
    private Image objectImage;
	private Image overlayImage;
    /**
     * Four sky band colours per palette; palette 1 is used for stages 4 to 6.
     */
    private static final int backgroundColors[][] = {
        {
            0x66FF, 0x3083FF, 0x5096FF, 0x4FB9FF
        }, {
            0x24356C, 0x488F, 0x66AA, 0x7CCF
        }
    };
    /**
     * Advances four units per scrolled pixel and is halved when drawn, so clouds move at twice the
     * grid speed; kept within about ±176.
     */
    private int bgOffsetX;
    /**
     * Offsets of the second and third cloud copies: +88 and +176 while bgOffsetX is negative, -88
     * and +88 otherwise, so the three copies cover the view either way.
     */
    private int cloudGapA;
    private int cloudGapB;
    private int bgStepX;
    /**
     * Horizontal layer offset, halved for the ground and quartered for the stage 1, 5 and 6
     * layers.
     */
    private int layerX;
    private int layerGapA;
    private int layerGapB;
    /**
     * Vertical layer offset with its gap pair; only stage 1 uses them.
     */
    private int layerY;
    private int layerGapAY;
    private int layerGapBY;
    public int stage;

    /**
     * Sets defaults only; cells and the stage images do not exist until loadLevel runs, so paint
     * and getCell need a loaded level.
     */
    public GameField(SpriteSheet blockSprites, GameCanvas game, SpriteSheet rainSprites, SpriteSheet hazardSprites) {
        levelWidth = 132;
        levelHeight = 10;
        startX = 0;
        startY = 0;
        scrollX = 0;
        scrollY = 0;
        viewX = 0;
        bgScrollY = 0;
        cameraX = 0;
        cameraY = 0;
        tileHeight = 10;
        active = true;
        random = new Random();
        speed = 26;
        extraGap = 0;
        objectCount = 15;
        objectX = new short[15];
        objectY = new short[15];
        animFrame = 0;
        rainActive = false;

        lastState = 0;
        this.blockSprites = blockSprites;
        this.game = game;
        this.rainSprites = rainSprites;
        this.hazardSprites = hazardSprites;
        stage = 0;
    }

    /**
     * Allocates a cleared grid, zeroes every animation and layer offset and lays out the stage's
     * backdrop objects. Each object is placed a random gap to the right of the previous one;
     * random.nextInt() >>> 1 drops the sign so every remainder is non-negative.
     */
    private final void resetLevel() {
        cells = new byte[levelWidth][levelHeight];
        for (int row = 0; row < levelHeight; row++) {
            for (int col = 0; col < levelWidth; col++) {
                cells[col][row] = 0;
            }
        }

        rainX = 0;
        rainY = 0;
        animFrame = 0;
        rainActive = false;
        bgOffsetX = 0;
        cloudGapB = 0;
        bgStepX = 0;
        cloudGapA = 0;
        layerX = 0;
        layerGapA = 0;
        layerGapB = 0;
        layerY = 0;
        layerGapAY = 0;
        layerGapBY = 0;
        switch (stage) {
        default:
            break;

        case 0:
            objectCount = 15;
            objectX = new short[objectCount];
            objectY = new short[objectCount];
            objectX[0] = 55;
            objectY[0] = 0;
            for (int col = 1; col < objectCount; col++) {
                // Gaps of 28 to 99 pixels and vertical jitter of 0 to 13, so fifteen objects span
                // at most 55 + 14 * 99 = 1441 pixels.
                int width = (random.nextInt() >>> 1) % 72 + 28;
                objectX[col] = (short) (width + objectX[col - 1]);
                int height = (random.nextInt() >>> 1) % 14;
                objectY[col] = (short) height;
            }

            break;

        case 1:
            // No scattered objects; stage 1 draws a tiled layer instead, and objectX and objectY
            // keep their previous arrays.
            objectCount = 0;
            break;

        case 2:
            objectCount = 25;
            objectX = new short[objectCount];
            objectY = new short[objectCount];
            objectX[0] = 25;
            objectY[0] = 0;
            for (int row = 1; row < objectCount; row++) {
                // Gaps of 14 to 75 pixels and jitter of 0 to 6.
                int width = (random.nextInt() >>> 1) % 62 + 14;
                objectX[row] = (short) (width + objectX[row - 1]);
                int height = (random.nextInt() >>> 1) % 7;
                objectY[row] = (short) height;
            }

            break;

        case 3:
            objectCount = 24;
            objectX = new short[objectCount];
            objectY = new short[objectCount];
            objectX[0] = 0;
            objectY[0] = 0;
            byte col[] = {
                    29, 61, 78
            };
            for (int row = 1; row < objectCount; row++) {
                // picks one of the three gaps
                int index = (random.nextInt() >>> 1) % 123 / 41;
                // A remainder of 0 to 40 picks 29, 41 to 81 picks 61 and 82 to 122 picks 78, so
                // each gap is equally likely; every object sits at y 0.
                objectX[row] = (short) (col[index] + objectX[row - 1]);
                objectY[row] = 0;
            }

            break;
        }
    }

    /**
     * Call with the stage index before loadLevel. Example: level 5 gives a 40 by 12 grid with
     * tileHeight 36.
     */
    public final void setLevelSize(int level) {
        levelWidth = levelSizes[level][0];
        levelHeight = levelSizes[level][1];
        tileHeight = levelSizes[level][2];
    }

    /**
     * Reads stage i's resource into a buffer of its listed length and expands it into a width *
     * height array. A read failure is only logged, leaving the rest of the buffer zero; a missing
     * resource raises an exception that reaches loadLevel's catch.
     */
    public final byte[] loadLevelData(int i) {
        byte itile[] = new byte[levelWidth * levelHeight];
        byte ibuf[] = new byte[levelDataLengths[i]];
        InputStream inputstream = getClass().getResourceAsStream(new StringBuffer().append("/altaren/dat/n").append(i).append(".dat").toString());
        try {
            new DataInputStream(inputstream).readFully(ibuf);
        } catch (IOException ioexception) {
            System.out.println("error cargando nivel " + i);
        }
        try {
            inputstream.close();
        } catch (IOException ioexception) {
        }
        // a byte between 1 and 28 after a tile repeats that tile as many more times
        int j = 0;
        for (int k = 0; k < ibuf.length; k++) {
            itile[j] = ibuf[k];
            j++;
            // Example: bytes 31, 3, 0 expand to 31, 31, 31, 31, 0, and k++ skips the count byte.
            // Zero, negative bytes and 29 upward are always tiles, never counts.
            if (ibuf[k + 1] < 29 && ibuf[k + 1] > 0) {
                for (byte byte0 = ibuf[k + 1]; byte0 > 0; byte0--) {
                    itile[j] = ibuf[k];
                    j++;
                }

                k++;
            }
        }

        return itile;
    }

    /**
     * Restarts the level from the new offset, which reloads the resource and images and
     * re-randomizes the backdrop on every call.
     */
    public final void setPosition(int i, int j) {
        startX = i;
        startY = j;
        resetOffsets();
    }

    /**
     * Puts every scroll and camera value back to the start offset before reloading, so the grid
     * and all layers line up again.
     */
    public final void resetOffsets() {
        scrollX = startX;
        scrollY = startY;
        viewX = startX;
        bgScrollY = startY;
        cameraX = startX;
        cameraY = startY;
        loadLevel();
    }

    /**
     * Rebuilds the stage: clears the grid, decodes its data, loads its images and resets the layer
     * gaps. An exception on the way sets all five backdrop images to null; cells decoded before it
     * remain.
     */
    public final void loadLevel() {
        // Stage indexes above 8 or below 0 fall back to 0 before anything is read.
        if (stage > 8) {
            stage = 0;
        } else if (stage < 0) {
            stage = 0;
        }
        resetLevel();
        try {
            byte levelblocks[] = loadLevelData(stage);
            int cellindex = 0;
            // Decoded data fills rows 1 to levelHeight - 1. A value v other than 0, 30 and 50
            // becomes v - 30, for example 81 gives 51 and 82 gives 52.
            for (int row = 1; row < levelHeight; row++) {
                for (int col = 0; col < levelWidth; col++) {
                    switch (levelblocks[cellindex]) {
                    case 0:
					        cells[col][row] = 0;
                        break;

                    case 30:
                        if (row == levelHeight - 1) {
                            cells[col][row] = 4;
                        } else {
                            cells[col][row] = 5;
                        }
                        break;

                    case 50:
                        // The byte casts hold because no grid is wider than 120 or taller than 21.
                        startCol = (byte) col;
                        startRow = (byte) row;
                        cells[col][row] = 0;
                        break;

                    default:
                        cells[col][row] = (byte) (levelblocks[cellindex] - 30);
                        break;
                    }
                    cellindex++;
                }
            }

            // Each stage picks its images, and blockSprites is rebuilt from the stage's sheet,
            // replacing the one passed to the constructor.
            switch (stage) {
            case 0:
                topImage = Image.createImage("/altaren/png/f_10.png");
                objectImage = Image.createImage("/altaren/png/f_20.png");
				overlayImage = null;
                groundImage = Image.createImage("/altaren/png/f_30.png");
                cloudImage = Image.createImage("/altaren/png/f_40.png");
                Image levelbg = Image.createImage("/altaren/png/b0.png");
                blockSprites = new SpriteSheet(levelbg, 3, 0, 0, 8, 44, 44);
                break;

            case 1:
                topImage = Image.createImage("/altaren/png/f_10.png");
                objectImage = Image.createImage("/altaren/png/f_21.png");
				overlayImage = null;
                groundImage = null;
                cloudImage = null;
                levelbg = Image.createImage("/altaren/png/b1.png");
                blockSprites = new SpriteSheet(levelbg, 3, 0, 0, 8, 44, 44);
                break;

            case 2:
                topImage = Image.createImage("/altaren/png/f_10.png");
                objectImage = Image.createImage("/altaren/png/f_22.png");
				overlayImage = null;
                groundImage = Image.createImage("/altaren/png/f_30.png");
                cloudImage = Image.createImage("/altaren/png/f_40.png");
                levelbg = Image.createImage("/altaren/png/b0.png");
                blockSprites = new SpriteSheet(levelbg, 3, 0, 0, 8, 44, 44);
                break;

            case 3:
                topImage = null;
                objectImage = Image.createImage("/altaren/png/f_23.png");
				overlayImage = null;
                groundImage = Image.createImage("/altaren/png/f_30.png");
                cloudImage = Image.createImage("/altaren/png/f_40.png");
                levelbg = Image.createImage("/altaren/png/b3.png");
                blockSprites = new SpriteSheet(levelbg, 3, 0, 0, 8, 44, 44);
                break;

            case 4:
                topImage = Image.createImage("/altaren/png/f_14.png");
                objectImage = Image.createImage("/altaren/png/f_141.png");
                overlayImage = Image.createImage("/altaren/png/f_142.png");
                groundImage = Image.createImage("/altaren/png/f_34.png");
                cloudImage = Image.createImage("/altaren/png/f_40.png");
                levelbg = Image.createImage("/altaren/png/b4.png");
                blockSprites = new SpriteSheet(levelbg, 3, 0, 0, 8, 44, 44);
                break;

            case 5:
                topImage = Image.createImage("/altaren/png/f_15.png");
                groundImage = Image.createImage("/altaren/png/f_141.png");
                overlayImage = null;
                objectImage = Image.createImage("/altaren/png/f_35.png");
                cloudImage = null;
                levelbg = Image.createImage("/altaren/png/b5.png");
                blockSprites = new SpriteSheet(levelbg, 8, 0, 0, 8, 44, 44);
                break;

            case 6:
                topImage = Image.createImage("/altaren/png/f_15.png");
                groundImage = Image.createImage("/altaren/png/f_141.png");
                overlayImage = null;
                objectImage = Image.createImage("/altaren/png/f_35.png");
                cloudImage = null;
                levelbg = Image.createImage("/altaren/png/b5.png");
                blockSprites = new SpriteSheet(levelbg, 8, 0, 0, 8, 44, 44);
                break;
            }
            // Until the first scroll call picks gaps by sign, the second and third copies sit at
            // +88 and +176.
            layerX = 0;
            layerGapA = 88;
            layerGapB = 176;
            bgOffsetX = 0;
            cloudGapA = 88;
            cloudGapB = 176;
        } catch (Exception exception) {
            topImage = null;
            cloudImage = null;
            groundImage = null;
            objectImage = null;
            overlayImage = null;
        }
    }

    /**
     * Clamps the coordinates, so probes past an edge read the nearest edge cell, then maps codes
     * for collision: 12 reads as 1, and 18 and up read as 0. Codes 11 and 52 are consumed on first
     * read: the cell is cleared and game.spawnBullet is called at its pixel position (type 4 at
     * the corner, type 3 inset by 14), so a second probe returns 0.
     */
    public final byte getCell(int i, int j) {
        if (i < 0) {
            i = 0;
        } else if (i > levelWidth - 1) {
            i = levelWidth - 1;
        }
        if (j < 0) {
            j = 0;
        } else if (j > levelHeight - 1) {
            j = levelHeight - 1;
        }
        switch (cells[i][j]) {
        default:
            if (cells[i][j] < 18) {
                return cells[i][j];
            } else {
                return 0;
            }

        case 12:
            return 1;

        case 11:
            game.spawnBullet(4, i * 44, j * 44, false, 0);
            cells[i][j] = 0;
            return 0;

        case 52:
            cells[i][j] = 0;
            game.spawnBullet(3, (i * 44) + 14, (j * 44) + 14, false, 0);
            return 0;
        }
    }

    /**
     * Shifts the grid and every horizontal layer by i pixels. Each wrap removes one span that,
     * after halving or quartering, equals the 88-pixel copy spacing, so the picture does not jump.
     * Example: bgOffsetX -174 scrolled by -1 becomes -178, wraps to -2 and draws at -1 instead of
     * -89, a spot the +88 copy already covered.
     */
    public final void scrollHorizontal(int i) {
        scrollX += i;
        viewX += i;
        cameraX -= i;
        bgOffsetX += i << 2;
        layerX += i;
        switch (stage) {
        case 0:
        case 2:
        case 3:
        case 4:
            if (bgOffsetX < 0) {
                cloudGapA = 88;
                cloudGapB = 176;
                if (bgOffsetX < -176) {
                    bgOffsetX += 176;
                }
            } else {
                cloudGapA = -88;
                cloudGapB = 88;
                if (bgOffsetX > 176) {
                    bgOffsetX -= 176;
                }
            }
            if (layerX < 0) {
                layerGapA = 88;
                layerGapB = 176;
                if (layerX < -176) {
                    layerX += 176;
                }
            } else {
                layerGapA = -88;
                layerGapB = 88;
                if (layerX > 176) {
                    layerX -= 176;
                }
            }
            break;

        case 1:
        case 5:
        case 6:
            // These stages quarter layerX when drawing, so the wrap span doubles to 352 to keep
            // the same 88-pixel step.
            if (layerX < 0) {
                layerGapA = 88;
                layerGapB = 176;
                if (layerX < -352) {
                    layerX += 176 * 2;
                }
            } else {
                layerGapA = -88;
                layerGapB = 88;
                if (layerX > 176 * 2) {
                    layerX -= 176 * 2;
                }
            }
            break;
        }
    }

    /**
     * Shifts the grid vertically by i pixels. Only stage 1 has a vertical layer, whose offset
     * snaps back to 0 once it passes ±352, which is 88 pixels after quartering.
     */
    public final void scrollVertical(int i) {
        bgScrollY += i >> 1;
        scrollY += i;
        cameraY -= i;
        bgStepX += i * 3;
        switch (stage) {
        default:
            break;

        case 1:
            layerY += i;
            if (layerY < 0) {
                layerGapAY = 88;
                layerGapBY = 176;
                if (layerY < -176 * 2) {
                    layerY = 0;
                }
            } else {
                layerGapAY = -88;
                layerGapBY = 88;
                if (layerY > 176 * 2) {
                    layerY = 0;
                }
            }
            break;
        }
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        boolean flag = game.blinkOn;
        // Lift for the two-part blocks of codes 5 and 10: 22 pixels where a ground strip is drawn,
        // 11 on stages 1, 5 and 6.
        short s = -22;
        if (stage != 1 && stage != 5 && stage != 6) {
            paintGround(g);
        } else {
            s = -11;
        }
        // At most five columns and six rows are visited: 176 / 44 = 4 cells, plus one for a partly
        // visible cell.
        int i = -scrollX / 44;
        if (i < 0) {
            i = 0;
        }
        int j = i + 5;
        if (j > levelWidth) {
            j = levelWidth;
        }
        int k = -scrollY / 44;
        if (k < 1) {
            k = 1;
        }
        int l = k + 5;
        if (l > levelHeight - 1) {
            l = levelHeight - 1;
        }
        // Example: scrollX = -100 makes column 2 the first one, drawn at x = -100 + 88 = -12.
        int i1 = scrollX + i * 44;
        for (int j1 = i; j1 < j; j1++) {
            int k1 = scrollY + l * 44;
            // Rows go bottom-up, so sprites of upper cells overlap the cells below them.
            for (int l1 = l; l1 >= k; l1--) {
                // The vertical test reaches 83 pixels above the view because codes 5, 9 and 10
                // draw parts below their own cell.
                if (cells[j1][l1] != 0 && i1 > -44 && i1 < 176 && k1 > -83 && k1 < 176) {
                    // Drawing errors, such as a null stage image, are swallowed per cell so the
                    // rest of the frame still draws.
                    try {
                        switch (cells[j1][l1]) {
                        case 1:
                            blockSprites.drawFrame(g, 1, i1, k1 - 4, 0);
                            break;

                        case 3:
                            blockSprites.drawFrame(g, 2, i1, k1 - 4, 0);
                            break;

                        case 4:
                            blockSprites.drawFrame(g, 0, i1, k1 - 18, 0);
                            break;

                        case 5:
                            blockSprites.drawFrame(g, 2, i1, k1 + s + 44, 0);
                            blockSprites.drawFrame(g, 0, i1, k1 + s, 0);
                            break;

                        case 6:
                            blockSprites.drawFrame(g, 3, i1, k1 - 14, 0);
                            break;

                        case 7:
                            blockSprites.drawFrame(g, 1, i1, k1 - 14, 0);
                            break;

                        case 8:
                            break;

                        case 9:
                            g.drawImage(objectImage, i1, k1 - 52, 20);
                            blockSprites.drawFrame(g, 3, i1, k1 + 44, 0);
                            blockSprites.drawFrame(g, 3, i1, k1 + 44 + 45, 0);
                            break;

                        case 10:
                            blockSprites.drawFrame(g, 2, i1, k1 + s + 44, 0);
                            blockSprites.drawFrame(g, 5, i1, k1 + s, 0);
                            break;

                        case 11:
                            blockSprites.drawFrame(g, 6 + (flag ? 1 : 0), i1, k1 + 3, game.randomSign());
                            break;

                        case 12:
                            blockSprites.drawFrame(g, 4, i1, k1 - 11, 0);
                            break;

                        case 13:
                            blockSprites.drawFrame(g, 3, i1, k1 - 4, 0);
                            break;

                        case 14:
                            blockSprites.drawFrame(g, 0, i1, k1 - 11, 0);
                            break;

                        case 17:
                            blockSprites.drawFrame(g, 1, i1, k1 - 4, 0);
                            break;

                        // Code 51 draws nothing; it only sets game.exitSeen while visible.
                        case 51:
                            game.exitSeen = true;
                            break;

                        case 52:
                            hazardSprites.drawFrame(g, 0 + (flag ? 1 : 0), i1 + 19, k1 + 19, 0);
                            break;

                        default:
                            // Other codes above 50 pass actor type code - 60 and the cell's pixel
                            // position to game.actors.trySpawn on every frame the cell is visible;
                            // the cell stays in place.
                            if (cells[j1][l1] > 50) {
                                game.actors.trySpawn(cells[j1][l1] - 60, j1 * 44, l1 * 44, false);
                            }
                            break;
                        }
                    } catch (Exception exception) {
                    }
                }
                k1 -= 44;
            }

            i1 += 44;
        }
    }

    /**
     * Fills the sky, draws stage scenery, advances the occasional rainSprites sweep and draws the
     * stage's parallax layer, all clipped to the 176 by 176 view.
     */
    private final void paintBackground(Graphics g) {
        int i;
        if (stage > 3 && stage < 7) {
            i = 1;
        } else {
            i = 0;
        }
        int j = 4;
        for (int k = 0; k < 4; k++) {
            g.setColor(backgroundColors[i][k]);
            // Bands start at y 0, 31, 58 and 81, from k * (33 - 2k), and each fills downward, so
            // each later band covers the lower part of the one before.
            g.fillRect(0, k * (33 - (k << 1)), 176, 176);
        }

        g.setColor(0);
        // The strip below the 176-pixel view is blacked out before the clip is set.
        g.fillRect(0, 176, 176, 32);
        g.setClip(0, 0, 176, 176);
        // Stage 3 has no topImage, so it is skipped; stages 5 and 6 place groundImage once instead
        // of tiling topImage.
        if (stage == 5 || stage == 6) {
            g.drawImage(groundImage, 96, 28, 20);
        } else if (stage != 3) {
            g.drawImage(topImage, 0, 72 + 19, 20);
            g.drawImage(topImage, 44, 72 + 19, 20);
            g.drawImage(topImage, 88, 72 + 19, 20);
			
            g.drawImage(topImage, 132, 72 + 19, 20);
            
            if (stage == 4) {
                g.drawImage(objectImage, 138, 44 + 18, 20);
                g.drawImage(overlayImage, 138, 44 + 18 + 41, 20);
            }
		}
        
        // Three frames are drawn 17 pixels apart; rainX grows by 3 and rainY falls by 1 per call,
        // drawn divided by 4 and 16. From rainY 544 the sweep starts at y 34 and x 0 and ends when
        // rainX reaches 903, after about 301 calls, by which point x is past 176.
        if (rainActive) {
            for (int k = 0; k < 3; k++) {
                animFrame++;
                if (animFrame == 3) {
                    animFrame = 0;
                }
                int l = (rainX >> 2) - k * 17;
                int i1 = (rainY >> 4) + k;
                if (l < 176) {
                    rainSprites.drawFrame(g, animFrame, l, i1, 1);
                }
            }

            rainX += 3;
            rainY--;
            animFrame++;
            if (animFrame == 3) {
                animFrame = 0;
            }
            rainActive = rainX < 903;
        } else if (game.blinkOn && stage != 4 && stage != 5 && stage != 6 && (random.nextInt() >>> 1) % 55 == 34) {
            rainX = 0;
            rainY = 544;
            rainActive = true;
        }
        // Stage 1 tiles objectImage in a three by three grid at quarter scroll speed, using both
        // gap pairs.
        if (stage == 1) {
            int j1 = layerX >> 2;
            int k1 = layerY >> 2;
            g.drawImage(objectImage, j1, k1, 20);
            g.drawImage(objectImage, j1 + layerGapA, k1, 20);
            g.drawImage(objectImage, j1 + layerGapB, k1, 20);
            g.drawImage(objectImage, j1, k1 + layerGapAY, 20);
            g.drawImage(objectImage, j1 + layerGapA, k1 + layerGapAY, 20);
            g.drawImage(objectImage, j1 + layerGapB, k1 + layerGapAY, 20);
            g.drawImage(objectImage, j1, k1 + layerGapBY, 20);
            g.drawImage(objectImage, j1 + layerGapA, k1 + layerGapBY, 20);
            g.drawImage(objectImage, j1 + layerGapB, k1 + layerGapBY, 20);
        } else if (stage == 5 || stage == 6) {
            // Stages 5 and 6 stack four rows of topImage 65 pixels apart, two columns 44 apart per
            // copy, drawing the lowest row first.
            int l1 = layerOffsets[2][stage];
            for (byte byte0 = 0; byte0 < 2; byte0 = (byte) (byte0 + 1)) {
                for (byte byte1 = 3; byte1 > -1; byte1 = (byte) (byte1 - 1)) {
                    g.drawImage(topImage, (layerX >> 2) + byte0 * 44, (scrollY >> 2) + byte1 * 65 + l1, 20);
                    g.drawImage(topImage, (layerX >> 2) + layerGapA + byte0 * 44, (scrollY >> 2) + byte1 * 65 + l1, 20);
                    g.drawImage(topImage, (layerX >> 2) + layerGapB + byte0 * 44, (scrollY >> 2) + byte1 * 65 + l1, 20);
                }
            }
        } else if (stage != 4) {
            if (stage == 2) {
                j = 1;
            } else {
                j = 2;
            }
            // Objects move at a quarter of the horizontal scroll and vertically at half on stage
            // 2, a quarter otherwise, plus the stage's y offset. One is drawn only when its span
            // from objectX to objectX plus the stage width overlaps 0 to 176 on screen.
            int i2 = scrollX >> 2;
            int j2 = (scrollY >> j) + layerOffsets[2][stage];
            int k2 = 176 - i2;
            if (stage == 3) {
                // Stage 3 draws in reverse order, so lower-index objects end up on top where they
                // overlap.
                for (int l2 = objectCount - 1; l2 > -1; l2--) {
                    int k3 = objectX[l2];
                    if (k3 < k2 && k3 + layerOffsets[1][stage] > -i2) {
                        g.drawImage(objectImage, k3 + i2, objectY[l2] + j2, 20);
                    }
                }

            } else {
                for (int i3 = 0; i3 < objectCount; i3++) {
                    int l3 = objectX[i3];
                    if (l3 < k2 && l3 + layerOffsets[1][stage] > -i2) {
                        g.drawImage(objectImage, l3 + i2, objectY[i3] + j2, 20);
                    }
                }

            }
        }
    }

    /**
     * Draws three groundImage copies at half the layer offset, then fills a 55-pixel band of stage
     * colour starting 22 pixels below their top; paint calls it only for stages 0, 2, 3 and 4.
     */
    private final void paintGround(Graphics g) {
        int i;
        if (stage == 4) {
            i = 0xEAAA6F;
        } else {
            i = 0xF5DE9C;
        }
        int j = layerX >> 1;
        int k = layerOffsets[3][stage] + (scrollY >> 1);
        g.drawImage(groundImage, j, k, 20);
        g.drawImage(groundImage, j + layerGapA, k, 20);
        g.drawImage(groundImage, j + layerGapB, k, 20);
        g.setColor(i);
        g.fillRect(0, 22 + k, 176, 55);
    }

    /**
     * Draws three cloudImage copies at half of bgOffsetX, twice the grid's scroll speed, and skips
     * them once their y reaches 176, below the view.
     */
    public final void paintClouds(Graphics g) {
        int i = bgOffsetX >> 1;
        int j = layerOffsets[0][stage] + (scrollY >> 1);
        if (j < 176) {
            g.drawImage(cloudImage, i, j, 20);
            g.drawImage(cloudImage, i + cloudGapA, j, 20);
            g.drawImage(cloudImage, i + cloudGapB, j, 20);
        }
    }

}
