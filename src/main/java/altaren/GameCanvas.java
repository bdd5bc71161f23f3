/*
 * Runs one level of play. It owns the camera, a pool of ten projectiles and pickups, key handling
 * and the per-frame draw order, and hands tiles to GameField, enemies to EnemyManager and the hero
 * to Player2. Key presses are stored in leftRepeater, which is constructed with this object, and
 * onFrame turns keys into hero actions. paint then moves the camera, draws the layers and finally
 * the HUD. World positions are pixels on 44-pixel tiles, and worldCanvasX/worldCanvasY hold the
 * top-left corner of the 176x176 view. The static instance lets other classes reach this canvas.
 */
package altaren;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements FrameListener {

    public GameCanvas(AltarenMIDlet midlet, TextBank texts, SoundManager audio) {
        this.screenWidth = 176;
        this.screenHeight = 176;
        this.exitSeen = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.finished = false;
        this.exitRequested = false;
        this.gameCompleted = false;
        this.showLevelIntro = false;
        this.pendingMove = false;
        this.leftRepeater = new AnimationThread(this);
        this.rightRepeater = new AnimationThread(this);
        this.firing = false;
        this.worldCanvasX = 0;
        this.targetX = 0;
        this.heroViewX = 69;
        this.worldCanvasY = 0;
        this.targetY = 0;
        this.heroViewY = 69;
        this.waitingForKey = false;
        this.cheatIndex = 0;
        this.midlet = midlet;
        this.texts = texts;
        this.audio = audio;
        Image smallNumbers;
        Image player;
        Image head;
        Image armLow;
        Image leg;
        Image fire;
        Image tile;
        Image spark;
        Image dust;
        Image enemy1;
        Image enemy2;
        Image enemy3;
        Image effect1;
        Image effect2;
        Image effect3;
        Image effect4;
        // All images load in one try block, so a single failing resource sets every image to null
        // and construction still continues with null sheets.
        try {
            smallNumbers = Image.createImage("/altaren/png/num.png");
            player = Image.createImage("/altaren/png/j1.png");
            head = Image.createImage("/altaren/png/j2.png");
            armLow = Image.createImage("/altaren/png/j3.png");
            leg = Image.createImage("/altaren/png/j4.png");
            fire = Image.createImage("/altaren/png/b0.png");
            tile = Image.createImage("/altaren/png/s1.png");
            spark = Image.createImage("/altaren/png/s2.png");
            dust = Image.createImage("/altaren/png/e1.png");
            enemy1 = Image.createImage("/altaren/png/e2.png");
            enemy2 = Image.createImage("/altaren/png/e3.png");
            enemy3 = Image.createImage("/altaren/png/p1.png");
            effect1 = Image.createImage("/altaren/png/p2.png");
            effect2 = Image.createImage("/altaren/png/p3.png");
            effect3 = Image.createImage("/altaren/png/p4.png");
            effect4 = Image.createImage("/altaren/png/p5.png");
        } catch (Exception e) {
            System.out.println("error al buscar la direccion del dibujo: ");
            smallNumbers = null;
            armLow = null;
            player = null;
            leg = null;
            tile = null;
            spark = null;
            fire = null;
            dust = null;
            enemy1 = null;
            enemy2 = null;
            enemy3 = null;
            effect1 = null;
            effect2 = null;
            effect3 = null;
            effect4 = null;
            head = null;
        }

        // instance is assigned before GameField and EnemyManager are built, because both receive
        // it in their constructors.
        instance = this;
        SpriteSheet fireSheet = new SpriteSheet(fire, 3, 0, 0, 8, 44, 44);
        SpriteSheet fireworksSheet = new SpriteSheet(effect3, 3, 0, 0, 3, 10, 4);
        SpriteSheet weatherSheet = new SpriteSheet(effect4, 2, 0, 0, 1, 17, 16);
        this.tilemap = new GameField(fireSheet, instance, fireworksSheet, weatherSheet);
        SpriteSheet playerSheet = new SpriteSheet(player, 5, 0, 0, 5, 15, 23);
        SpriteSheet headSheet = new SpriteSheet(head, 14, 0, 0, 7, 28, 28);
        SpriteSheet armSheet = new SpriteSheet(armLow, 10, 0, 0, 10, 14, 22);
        SpriteSheet legSheet = new SpriteSheet(leg, 5, 0, 0, 1, 14, 18);
        SpriteSheet particleSheet = new SpriteSheet(tile, 6, 0, 0, 6, 16, 16);
        SpriteSheet spriteSheet = new SpriteSheet(spark, 2, 0, 0, 2, 30, 30);
        this.hero = new Player2(midlet, playerSheet, headSheet, armSheet, legSheet, particleSheet, spriteSheet);
        SpriteSheet dustSheet = new SpriteSheet(dust, 3, 0, 0, 3, 20, 27);
        SpriteSheet enemy2Sheet = new SpriteSheet(enemy1, 4, 0, 0, 4, 25, 24);
        SpriteSheet enemy3Sheet = new SpriteSheet(enemy2, 1, 0, 0, 1, 11, 34);
        this.actors = new EnemyManager(dustSheet, enemy2Sheet, enemy3Sheet, instance);
        this.laser = new SpriteSheet(enemy3, 3, 0, 0, 3, 16, 16);
        this.fog = new SpriteSheet(effect2, 5, 0, 0, 5, 22, 22);
        this.explosion = new SpriteSheet(effect1, 1, 0, 0, 1, 21, 7);
        this.font = new SpriteSheet(smallNumbers, 10, 0, 0, 5, 9, 11);
        this.labels = new SpriteSheet(smallNumbers, 2, 0, 22, 1, 45, 4);
        // Only leftRepeater is started here, with a 50 ms delay; rightRepeater is only paused and
        // reset elsewhere.
        this.leftRepeater.delay = 50;
        this.leftRepeater.start();
        this.loadLevel();
    }

    /**
     * Sizes the world from the current stage, places the hero at the start tile and scrolls
     * everything so the hero begins near the view centre, clamped to the world edges. Hero, actors
     * and tilemap must all be shifted by the same offset to stay aligned.
     */
    public final void loadLevel() {
        this.exitSeen = false;
        this.tilemap.setLevelSize(this.tilemap.stage);
        this.worldHeight = this.tilemap.levelHeight * 44;
        this.worldWidth = this.tilemap.levelWidth * 44;
        this.tilemap.setPosition(0, 0);
        this.blinkOn = false;
        int startX = this.tilemap.startCol * 44;
        // The start row is offset by one tile (44 px), so startY is the bottom edge of the start
        // cell.
        int startY = this.tilemap.startRow * 44 + 44;
        this.hero.start(startX, startY);
        this.actors.reset();
        this.worldCanvasX = 0;
        // 74 is the screen x that centres a 28-px-wide figure in the 176-px view.
        int center = (176 >> 1) - 14;
        if (startX > center) {
            // Example with worldWidth 880: startX 440 is below 778, so offsetX = 74 - 440 = -366
            // and worldCanvasX becomes 366, leaving the hero at screen x 74. With startX 836 the
            // view is pinned to the right edge: offsetX = -704, worldCanvasX = 704.
            if (startX < this.worldWidth - 88 - 14) {
                this.offsetX = center - startX;
            } else {
                this.offsetX = -(this.worldWidth - 176);
            }

            this.hero.shiftX(this.offsetX);
            this.actors.scrollHorizontally(this.offsetX);
            this.tilemap.scrollHorizontal(this.offsetX);
            this.worldCanvasX -= this.offsetX;
            if (this.worldCanvasX < 0) {
                this.worldCanvasX = 0;
            } else if (this.worldCanvasX > this.worldWidth - 176) {
                this.worldCanvasX = this.worldWidth - 176;
            }

            // The hero starts facing away from the nearer horizontal world edge.
            if (this.hero.worldX > this.worldWidth >> 1) {
                this.hero.facingLeft = true;
            } else {
                this.hero.facingLeft = false;
            }

            this.hero.posX = this.hero.worldX - this.worldCanvasX;
        } else {
            this.offsetX = 0;
        }

        this.worldCanvasY = 0;
        // Same placement as the horizontal case, applied to startY and worldHeight.
        if (startY > center) {
            if (startY < this.worldHeight - 88 - 14) {
                this.offsetY = center - startY;
            } else {
                this.offsetY = -(this.worldHeight - 176);
            }

            this.hero.shiftY(this.offsetY);
            this.actors.scrollVertically(this.offsetY);
            this.tilemap.scrollVertical(this.offsetY);
            this.worldCanvasY -= this.offsetY;
            if (this.worldCanvasY < 0) {
                this.worldCanvasY = 0;
            } else if (this.worldCanvasY > this.worldHeight - 176) {
                this.worldCanvasY = this.worldHeight - 176;
            }

            this.hero.posY = this.hero.mapY - this.worldCanvasY;
        } else {
            this.offsetY = 0;
        }
    }

    /**
     * Resets per-run state for a new game or a continue: health is refilled to 45, the score is
     * seeded from the saved value, and a fresh bullet pool is made before loadLevel reads the new
     * stage.
     */
    public final void startLevel(int level, int score) {
        this.exitRequested = false;
        this.gameCompleted = false;
        this.leftRepeater.frame = 0;
        this.rightRepeater.frame = 0;
        // 45 is also the full width in pixels of the health bar that drawHud clips to startLife.
        this.hero.life = 45;
        this.hero.bonus = score;
        this.hero.combo = score;
        this.hero.dead = false;
        this.hero.finishing = false;
        this.showLevelIntro = false;
        this.knockedOut = 0;
        this.tilemap.resetOffsets();
        this.initBullets((byte) 10);
        this.tilemap.stage = level;
        this.loadLevel();
        this.finished = false;
    }

    /**
     * The pool arrays exist only after this runs from startLevel; spawnBullet and drawBullets
     * index them without any null check.
     */
    private final void initBullets(byte count) {
        this.bulletX = new int[count];
        this.bulletY = new int[count];
        this.bulletFrameNumber = new byte[count];
        this.bulletType = new byte[count];
        this.bulletDirection = new boolean[count];
        this.bulletLaunched = new boolean[count];
        for (int i = 0; i < count; ++i) {
            this.bulletX[i] = 0;
            this.bulletY[i] = 0;
            this.bulletFrameNumber[i] = 0;
            this.bulletType[i] = 0;
            this.bulletDirection[i] = false;
            this.bulletLaunched[i] = false;
        }
    }

    /**
     * Takes the highest free slot, scanning 9 down to 0, which matches the 10-slot pool from
     * startLevel. When all slots are busy the request is silently dropped. A negative frame delays
     * the first draw by that many paints for types 0 and 1.
     */
    public final void spawnBullet(int type, int x, int y, boolean reverse, int frame) {
        for (int i = 9; i > -1; --i) {
            if (!this.bulletLaunched[i]) {
                this.bulletX[i] = x;
                this.bulletY[i] = y;
                this.bulletFrameNumber[i] = (byte) frame;
                this.bulletType[i] = (byte) type;
                this.bulletDirection[i] = reverse;
                this.bulletLaunched[i] = true;
                break;
            }
        }
    }

    /**
     * Draws and advances every active slot once per paint, so all motion and lifetimes are counted
     * in paint calls. blinkOn, toggled by paint, picks frame 0 or 1 in id3 for the blinking pickup
     * types.
     */
    private final void drawBullets(Graphics g) {
        int id2 = 0;
        int id3 = 0;
        if (this.blinkOn) {
            id3 = 1;
        }

        for (int i = 9; i > -1; --i) {
            if (this.bulletLaunched[i]) {
                int dir;
                int x;
                int y;
                // id2 is both the draw flip and the step sign; dir is the vertical probe offset
                // passed to checkCollision for type 2.
                if (this.bulletDirection[i]) {
                    id2 = -1;
                    dir = 0;
                } else {
                    id2 = 1;
                    dir = 15;
                }

                switch (this.bulletType[i]) {
                    // Type 0 starting at frame 0 is drawn six times (frames 0..5, sheet frames
                    // 0..2 via >>1), stepping 8 px each time before its slot is freed.
                    case 0:
                        if (this.bulletFrameNumber[i] > -1) {
                            this.laser.drawFrame(g, this.bulletFrameNumber[i] >> 1, this.bulletX[i] - this.worldCanvasX, this.bulletY[i] - this.worldCanvasY, id2);
                            this.bulletX[i] += id2 << 3;
                        }

                        if (this.bulletFrameNumber[i] < 5) {
                            ++this.bulletFrameNumber[i];
                        } else {
                            this.bulletLaunched[i] = false;
                        }
                        break;
                    // Type 1 rises 4 px per paint through frames 0..4, then frees its slot.
                    case 1:
                        if (this.bulletFrameNumber[i] > -1) {
                            this.fog.drawFrame(g, this.bulletFrameNumber[i], this.bulletX[i] - this.worldCanvasX, this.bulletY[i] - this.worldCanvasY, id2);
                            this.bulletY[i] -= 4;
                        }

                        if (this.bulletFrameNumber[i] < 4) {
                            ++this.bulletFrameNumber[i];
                        } else {
                            this.bulletLaunched[i] = false;
                        }
                        break;
                    // Type 2 is drawn only within a 14-px margin around the view but keeps moving
                    // 8 px per paint off-screen. The order of the checks decides the outcome:
                    // hitting tiles whose values sum above 1 ends it first, then a lifetime over
                    // 69 paints, and only then a hit on a non-flashing hero.
                    case 2:
                        x = this.bulletX[i] - this.worldCanvasX;
                        y = this.bulletY[i] - this.worldCanvasY;
                        if (x > -14 && x < 179 && y > -14 && y < 179) {
                            this.explosion.drawFrame(g, 0, x, y, id2);
                        }

                        this.bulletX[i] += id2 << 3;
                        ++this.bulletFrameNumber[i];
                        if (this.checkCollision(3, dir, this.bulletX[i], this.bulletY[i]) > 1) {
                            this.bulletLaunched[i] = false;
                        } else if (this.bulletFrameNumber[i] > 69) {
                            this.bulletLaunched[i] = false;
                        } else if (!this.hero.flashing && this.checkCollision(5, 0, this.bulletX[i], this.bulletY[i]) != 0) {
                            this.hero.die(this.bulletDirection[i], true);
                            this.bulletLaunched[i] = false;
                        }
                        break;
                    // Type 3 never moves and is tested only while inside the view margin, so it
                    // stays in its slot until the hero touches it.
                    case 3:
                        x = this.bulletX[i] - this.worldCanvasX;
                        y = this.bulletY[i] - this.worldCanvasY;
                        if (x > -14 && x < 179 && y > -14 && y < 179) {
                            this.tilemap.hazardSprites.drawFrame(g, id3, x, y, 1);
                            if (this.checkCollision(5, 0, this.bulletX[i], this.bulletY[i]) != 0) {
                                // A pickup adds 25 health capped at 45; copying life to startLife
                                // makes the bar jump up at once instead of easing.
                                this.hero.life += 25;
                                SoundManager.skipSound((short) 500);
                                SoundManager.playMusic((byte) 0, false);
                                if (this.hero.life > 45) {
                                    this.hero.life = 45;
                                }

                                this.hero.startLife = this.hero.life;
                                this.bulletLaunched[i] = false;
                            }
                        }
                        break;
                    // Type 4 hurts the hero when the hero's box overlaps a point 30 px below its
                    // position. Once it leaves the view margin it writes cell value 11 into the
                    // tile it sits on and frees the slot.
                    case 4:
                        x = this.bulletX[i] - this.worldCanvasX;
                        y = this.bulletY[i] - this.worldCanvasY;
                        if (x > -14 && x < 179 && y > -14 && y < 179) {
                            this.tilemap.blockSprites.drawFrame(g, 6 + id3, x, y, this.randomSign());
                            if (this.checkCollision(5, 0, this.bulletX[i], this.bulletY[i] + 30) != 0) {
                                this.hero.die(!this.hero.facingLeft, false);
                            }
                        } else {
                            this.tilemap.cells[this.bulletX[i] / 44][this.bulletY[i] / 44] = 11;
                            this.bulletLaunched[i] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * While exitRequested is set, any key returns to the menu. Otherwise keys 21 and 22 end play,
     * and other keys are ignored while pendingMove is set. A key first advances the death and
     * level-exit sequence and is then passed to the cheat matcher or the repeater.
     */
    public final void keyPressed(int keyCode) {
        if (this.exitRequested) {
            this.midlet.applyMode(this.exitRequested, false);
        } else {
            if (21 == keyCode || 22 == keyCode) {
                this.setFinished();
            } else if (!this.pendingMove) {
                this.finished = false;
                this.actors.started = true;
                if (!this.hero.finishing) {
                    // On death the stage is stepped back by one so that the later waitingForKey
                    // step, which always increments it, reloads the same stage. Example: dying on
                    // stage 3 sets it to 2, and the next key raises it back to 3.
                    if (this.hero.dead) {
                        --this.tilemap.stage;
                        this.showLevelIntro = true;
                        this.hero.dead = false;
                        this.waitingForKey = true;
                    } else if (this.hero.exitTriggered) {
                        if (this.tilemap.stage == 6) {
                            this.gameCompleted = true;
                            this.midlet.applyMode(this.exitRequested, false);
                        } else {
                            this.showLevelIntro = true;
                            this.hero.exitTriggered = false;
                            this.waitingForKey = true;
                        }
                    } else if (this.waitingForKey) {
                        this.waitingForKey = false;
                        if (this.showLevelIntro) {
                            this.midlet.menu.exitMode = this.tilemap.stage + 1;
                            this.midlet.menu.savedLevel = this.tilemap.stage + 1;
                            this.hero.bonus += 20;
                            this.hero.combo = this.hero.bonus;
                            ++this.tilemap.stage;
                            this.midlet.menu.savedLevel = this.tilemap.stage;
                            this.midlet.menu.savedScore = this.hero.bonus;
                            Settings.saveIntPair(this.tilemap.stage, this.hero.bonus);
                            this.loadLevel();
                            this.finished = false;
                        }

                        this.showLevelIntro = false;
                    }

                    if (!this.pendingMove) {
                        // Completing the cheat sequence raises exitTriggered as if the exit had
                        // been reached, and releases the key so the repeater doesn't act on it.
                        if (this.feedCheat(keyCode)) {
                            this.hero.exitTriggered = true;
                            this.keyReleased(keyCode);
                        } else {
                            // A plain key is stored as the repeater's current frame; keyReleased
                            // clears it through resetFrame.
                            this.leftRepeater.frame = keyCode;
                        }

                    }
                }
            }
        }
    }

    /**
     * Stops the repeated key and clears the matching hold flag. Keypad codes and game actions are
     * both checked, so either binding releases.
     */
    protected final void keyReleased(int keyCode) {
        this.leftRepeater.resetFrame(keyCode);
        if (Canvas.KEY_NUM4 != keyCode && Canvas.LEFT != this.getGameAction(keyCode)) {
            if (Canvas.KEY_NUM6 != keyCode && Canvas.RIGHT != this.getGameAction(keyCode)) {
                if (Canvas.KEY_NUM8 == keyCode || Canvas.DOWN == this.getGameAction(keyCode)) {
                    this.firing = false;
                }
            } else {
                this.hero.holdRight = false;
            }
        } else {
            this.hero.holdLeft = false;
        }
    }

    /**
     * Maps game actions (d-pad) to keypad codes first, so both input styles share one switch.
     * Ducking or turning uses a reduced set of actions, in the air only KEY_NUM5 acts, and
     * exploding blocks the ground moves.
     */
    public final void onFrame(int key) {
        if (Canvas.RIGHT == this.getGameAction(key)) {
            key = Canvas.KEY_NUM6;
        } else if (Canvas.LEFT == this.getGameAction(key)) {
            key = Canvas.KEY_NUM4;
        } else if (Canvas.UP == this.getGameAction(key)) {
            key = Canvas.KEY_NUM2;
        } else if (Canvas.DOWN == this.getGameAction(key)) {
            key = Canvas.KEY_NUM8;
        } else if (Canvas.FIRE == this.getGameAction(key)) {
            key = Canvas.KEY_NUM5;
        }

        if (!this.hero.ducking && !this.hero.turning) {
            if (this.hero.inAir) {
                switch (key) {
                    case Canvas.KEY_NUM5:
                        this.hero.handleAction(0);
                }
            } else if (!this.hero.exploding) {
                switch (key) {
                    case Canvas.KEY_NUM1:
                        this.hero.jump(1);
                        break;
                    // The jump releases its own key at once, so one press produces a single jump
                    // rather than repeats.
                    case Canvas.KEY_NUM2:
                        this.hero.jump(2);
                        this.keyReleased(key);
                        break;
                    case Canvas.KEY_NUM3:
                        this.hero.jump(3);
                        break;
                    case Canvas.KEY_NUM4:
                        this.hero.idle = false;
                        this.hero.holdLeft = true;
                        this.hero.holdRight = false;
                        this.hero.onKey(1, 4);
                        break;
                    case Canvas.KEY_NUM5:
                        this.hero.handleAction(0);
                        break;
                    case Canvas.KEY_NUM6:
                        this.hero.idle = false;
                        this.hero.holdRight = true;
                        this.hero.holdLeft = false;
                        this.hero.onKey(0, 4);
                        break;
                    // The first press while not idle sets firing and shifts the camera down, then
                    // marks the hero idle; a following press while idle calls checkHit instead.
                    case Canvas.KEY_NUM8:
                        if (this.hero.idle) {
                            this.hero.checkHit();
                        } else {
                            this.firing = true;
                            this.updateCamera(false, true);
                            this.hero.idle = true;
                            this.keyReleased(key);
                        }
                }
            }
        } else {
            switch (key) {
                case Canvas.KEY_NUM4:
                    this.hero.holdLeft = true;
                    this.hero.holdRight = false;
                    this.hero.handleAction(2);
                    break;
                case Canvas.KEY_NUM5:
                    this.hero.handleAction(1);
                    break;
                case Canvas.KEY_NUM6:
                    this.hero.holdRight = true;
                    this.hero.holdLeft = false;
                    this.hero.handleAction(2);
            }
        }

        // When the repaint thread is paused, input would not otherwise reach the screen, so a
        // repaint is requested directly.
        if (this.midlet.canvas.repaintThread.paused) {
            this.midlet.canvas.repaint();
        }

    }

    /**
     * Each axis moves only when the new origin stays within 0 to world size minus 177; otherwise
     * that axis stays put for this step with no partial clamp. The hero's screen position is
     * recomputed from world coordinates either way.
     */
    private void scrollBy(int amountX, int amountY) {
        if (this.worldCanvasX + amountX < this.worldWidth - 176 && this.worldCanvasX + amountX > -1) {
            this.worldCanvasX += amountX;
            this.actors.scrollX -= amountX;
            this.tilemap.scrollHorizontal(-amountX);
        }

        this.hero.posX = this.hero.worldX - this.worldCanvasX;

        if (this.worldCanvasY + amountY < this.worldHeight - 176 && this.worldCanvasY + amountY > -1) {
            this.worldCanvasY += amountY;
            this.actors.scrollY -= amountY;
            this.tilemap.scrollVertical(-amountY);
        }

        this.hero.posY = this.hero.mapY - this.worldCanvasY;

    }

    /**
     * Eases the view toward a target that keeps the hero at a preferred screen offset (heroViewX,
     * heroViewY) and moves that offset a little on every call.
     */
    public final void updateCamera(boolean horizontal, boolean vertical) {
        int paramX = 0;
        int paramY = 0;
        if (horizontal) {
            if (!this.hero.crashed) {
                // Facing left pushes the hero toward screen x 110 and facing right toward 33, in
                // 7-px steps, so more space opens ahead of the hero.
                if (this.hero.facingLeft) {
                    this.heroViewX += 7;
                    if (this.heroViewX > 110) {
                        this.heroViewX = 110;
                    }
                } else if (!this.hero.facingLeft) {
                    this.heroViewX -= 7;
                    if (this.heroViewX < 33) {
                        this.heroViewX = 33;
                    }
                }
            } else if (this.heroViewX < 72) {
                this.heroViewX = (this.heroViewX << 1) + 6 >> 1;
            } else {
                this.heroViewX = (this.heroViewX << 1) - 4 >> 1;
            }

            // Worked step: a gap of 80 px gives (80<<8)>>3>>8 = 10, and -80 gives -10; a gap of 5
            // gives 0, so the view stops for small gaps.
            this.targetX = this.hero.worldX - this.heroViewX;
            // move the camera an eighth of the way towards the target
            paramX = this.targetX - this.worldCanvasX << 8 >> 3 >> 8;
        }

        if (vertical) {
            // firing pulls the hero's screen y up to 66 in steps of 11; otherwise it eases back by
            // 4 px until it lies in 98..101.
            if (this.firing) {
                this.heroViewY -= 11;
                if (this.heroViewY < 66) {
                    this.heroViewY = 66;
                }
            } else if (this.heroViewY < 98) {
                this.heroViewY += 4;
            } else if (this.heroViewY > 101) {
                this.heroViewY -= 4;
            }

            this.targetY = this.hero.mapY - this.heroViewY;
            // A quarter of the vertical gap per call: a gap of 40 moves 10, while -3 moves -1
            // because the arithmetic shift rounds down.
            paramY = this.targetY - this.worldCanvasY >> 2;
        }

        this.scrollBy(paramX, paramY);
    }

    // ----------   collision detection ------------------
    public final byte checkCollision(int type, int available, int x, int y) {
        // Probes the tile grid at fixed pixel points relative to (x, y), dividing by 44 to get
        // cells, and returns the sum of the cell values as a byte. Type 5 returns only 1 or 0, and
        // types 2 and unknown types return 0.
        byte checkX = 0;
        switch (type) {
            case 0:
                // Type 0 probes the column at x+25+available and type 1 the column at
                // x+3+available, each on the rows of y-21 and y-1.
                checkX = (byte) (this.tilemap.getCell((25 + x + available) / 44, (y - 21) / 44) + this.tilemap.getCell((25 + x + available) / 44, (y - 1) / 44));
                break;
            case 1:
                checkX = (byte) (this.tilemap.getCell((3 + x + available) / 44, (y - 21) / 44) + this.tilemap.getCell((3 + x + available) / 44, (y - 1) / 44));
                break;
            case 2:
            default:
                break;
            case 3:
                // Type 3 probes two columns, x+8 and x+19, on the row y+available.
                checkX = (byte) (this.tilemap.getCell((x + 8) / 44, (y + available) / 44) + this.tilemap.getCell((x + 19) / 44, (y + available) / 44));
                break;
            case 4:
                checkX = this.tilemap.getCell((available + x) / 44, y / 44);
                break;
            case 5:
                // overlap with the hero's bounding box
                checkX = 1;
                // Worked ranges: the 20-px spans x+4..x+23 and worldX+4..worldX+23 must overlap,
                // and y must lie between mapY-40 and mapY-4.
                if (!((x + 4 <= this.hero.worldX + 23) && (this.hero.worldX + 4 <= x + 23) && (y + 1 <= this.hero.mapY - 3) && (this.hero.mapY - 41 <= y - 1))) {
                    checkX = 0;
                }
        }

        return checkX;
    }

    /**
     * Runs only once per play state, and never while the hero is dead or finishing. It freezes
     * both repeaters, switches to the menu via applyMode and starts music track 3 with the flag
     * set to true.
     */
    private final void setFinished() {
        if (!this.finished && !this.hero.dead && !this.hero.finishing) {
            this.finished = true;
            this.leftRepeater.paused = true;
            this.rightRepeater.paused = true;
            this.midlet.applyMode(this.exitRequested, false);
            SoundManager.playMusic((byte) 3, true);
        }

    }

    /**
     * Prefixes four zeros and keeps the last five characters: 7 becomes 00007 and 1234 becomes
     * 01234.
     */
    private final String formatScore(int value) {
        StringBuffer paddedBuffer = new StringBuffer("0000");
        String lastScore = new String();
        paddedBuffer.append(value);
        lastScore = paddedBuffer.toString();
        return lastScore.substring(lastScore.length() - 5);
    }

    /**
     * Draws the stage intro; the number shown is level+2, so stage 0 reads 2. Setting
     * levelMusicPending makes the next normal paint start track 2.
     */
    public final void drawLoading(Graphics g, int level) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(this.texts.getLine((short) 11) + " " + (level + 2), 88, 74, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(this.texts.getLine((short) (18 + level)), 88, 102, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("cargando... ", 88, 148, Graphics.HCENTER | Graphics.BOTTOM);
        this.levelMusicPending = true;
    }

    public final void paint(Graphics g) {
        // blinkOn flips on every paint, so the blinking pickups alternate frames once per paint.
        this.blinkOn = !this.blinkOn;
        if (this.showLevelIntro) {
            g.setClip(0, 0, this.midlet.canvas.getWidth(), this.midlet.canvas.getHeight());
            g.setColor(0);
            g.fillRect(0, 0, this.midlet.canvas.getWidth(), this.midlet.canvas.getHeight());
            g.setColor(0xFFFFFF);
            this.drawLoading(g, this.tilemap.stage);
        } else {
            if (this.levelMusicPending) {
                this.levelMusicPending = false;
                SoundManager.playMusic((byte) 2, false);
            }

            // The camera moves before any layer is drawn, so all layers use the same view origin
            // this frame.
            this.updateCamera(true, true);

            // Each layer has its own try block, so an exception in one layer is printed and the
            // remaining layers still draw.
            try {
                this.tilemap.paint(g);
            } catch (Exception e) {
                System.out.println("error pintando bloques");
            }

            try {
                this.actors.render(g);
            } catch (Exception e) {
                System.out.println("error pintando enemigos");
            }

            try {
                if (!this.hero.dead) {
                    this.hero.render(g);
                }
            } catch (Exception e) {
                System.out.println("error pintando jugador");
            }

            try {
                if (!this.finished) {
                    this.drawBullets(g);
                }
            } catch (Exception e) {
                System.out.println("error pintando particulas");
            }

            try {
                // The foreground pass is skipped on stages 1, 5 and 6.
                if (this.tilemap.stage != 1 && this.tilemap.stage != 5 && this.tilemap.stage != 6) {
                    this.tilemap.paintClouds(g);
                }

            } catch (Exception e) {
                System.out.println("error pintando primerplano");
            }

            try {
                this.drawHud(g);
            } catch (Exception e) {
                System.out.println("error pintando drawgame");
            }

        }
    }

    /**
     * Draws black copies at (-1,-1) and, when small is true, also at (+1,+1) before the white
     * text, giving a dark outline.
     */
    public final void drawText(Graphics g, String text, int x, int y, boolean small) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0);
        g.drawString(text, x - 1, y - 1, Graphics.HCENTER | Graphics.BOTTOM);
        if (small) {
            g.drawString(text, x + 1, y + 1, Graphics.HCENTER | Graphics.BOTTOM);
        }

        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Shows the pause, death or exit message, which also sets the repeaters' paused state, then
     * the health bar and the five-digit score below the 176-px play area.
     */
    private final void drawHud(Graphics g) {
        if (this.finished) {
            this.drawText(g, this.texts.getLine((short) 12), 88, 88, true);
        } else {
            g.setColor(0xFFFFFF);
            String txt;
            if (this.hero.dead) {
                this.drawText(g, this.texts.getLine((short) 13), 88, 88, true);
                // Dying or exiting slows the repaint thread to a 100 ms delay.
                this.midlet.canvas.repaintThread.delay = 100;
                this.leftRepeater.paused = true;
                this.rightRepeater.paused = true;
            } else if (this.hero.exitTriggered && !this.hero.dead) {
                this.drawText(g, this.texts.getLine((short) 16), 88, 88, true);
                this.leftRepeater.paused = true;
                this.rightRepeater.paused = true;
                this.midlet.canvas.repaintThread.delay = 100;
            } else {
                this.leftRepeater.paused = false;
                this.rightRepeater.paused = false;
            }

            // The shown health drops by 1 px per paint toward life, so damage drains the bar
            // gradually while healing is applied at once elsewhere.
            if (this.hero.startLife > this.hero.life) {
                --this.hero.startLife;
            }

            // The clip width equals startLife, so only that many pixels of the full bar image
            // show.
            g.setClip(7, 190, this.hero.startLife, 6);
            this.labels.drawFrame(g, 0, 7, 190, 1);
            g.setClip(0, 176, 176, 32);
            txt = this.formatScore(this.hero.bonus);

            // Each score character becomes a digit frame, 9 px apart starting at x 114.
            for (int i = 0; i < 5; ++i) {
                int id = Character.digit(txt.charAt(i), 10);
                this.font.drawFrame(g, id, 114 + i * 9, 186, 0);
            }

        }
    }

    /**
     * Unsigned-shifts a random int to make it non-negative, then returns -1 for remainders 0..24
     * mod 50 and 1 otherwise, giving about even odds.
     */
    public final byte randomSign() {
        byte sign = 1;
        int rnd = this.actors.random.nextInt() >>> 1;
        if (rnd % 50 < 25) {
            sign = -1;
        }

        return (byte) sign;
    }

    /**
     * Matches key codes against the characters of cheat, one step per press. A wrong key resets to
     * the start without counting itself as a first match, so 6,7,6,6 then needs 6,7,6,5 again. A
     * full match returns true once and rearms.
     */
    private final boolean feedCheat(int key) {
        if (key == cheat[this.cheatIndex]) {
            ++this.cheatIndex;
            if (this.cheatIndex == cheat.length) {
                this.cheatIndex = 0;
                return true;
            }
        } else {
            this.cheatIndex = 0;
        }

        return false;
    }

    /**
     * Set in the constructor before the field and enemy objects are built.
     */
    public static GameCanvas instance;
    public final TextBank texts;
    public final SoundManager audio;
    public Player2 hero;
    public GameField tilemap;
    public EnemyManager actors;
    public boolean exitSeen;
    private int offsetX;
    private int offsetY;
    private SpriteSheet font;
    private SpriteSheet labels;
    private SpriteSheet laser;
    private SpriteSheet fog;
    private SpriteSheet explosion;
    public boolean finished;
    private boolean exitRequested;
    public boolean gameCompleted;
    public boolean showLevelIntro;
    public boolean pendingMove;
    /**
     * Holds the current key as frame and is paused while dead, exiting or finished.
     */
    public AnimationThread leftRepeater;
    public AnimationThread rightRepeater;
    private boolean firing;
    public int knockedOut;
    public int hitsTaken;
    /**
     * Toggled on every paint and read by drawBullets as the two-frame blink phase.
     */
    public boolean blinkOn;
    private boolean levelMusicPending;
    private boolean waitingForKey;
    /**
     * Top-left of the view in world pixels, kept within 0..worldWidth-176 horizontally (and the
     * same for height).
     */
    private int worldCanvasX;
    private int targetX;
    /**
     * Preferred hero screen x, moved between 33 and 110 by updateCamera.
     */
    private int heroViewX;
    private int worldCanvasY;
    private int targetY;
    private int heroViewY;
    /**
     * Compared as chars against int key codes, so each char must equal the key code it stands for.
     */
    private static final char[] cheat = "6765".toCharArray();
    private int cheatIndex;
    /**
     * Parallel arrays indexed by pool slot; bulletLaunched marks the slots in use.
     */
    private int[] bulletX;
    private int[] bulletY;
    private byte[] bulletFrameNumber;
    private byte[] bulletType;
    private boolean[] bulletDirection;
    private boolean[] bulletLaunched;
    private final int screenWidth;
    private final int screenHeight;
    public int worldHeight;
    public int worldWidth;
    private final AltarenMIDlet midlet;
}
