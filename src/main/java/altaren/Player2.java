/*
 * Holds the player's position, velocity and animation flags, and loads per-frame layer offsets
 * from a resource. Each render call advances one step: pickAnim for an ongoing action, update for
 * physics and collision queries against midlet.gameCanvas, chooseFrame for the pose, then drawing
 * of five sprite layers and an optional effect. Input comes through onKey, jump and handleAction,
 * which only set speeds and flags for the next render to use. Speeds are in eighths of a world
 * unit. die takes life away, and once life runs out render switches to slideOut until dead is set.
 */
package altaren;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Player2 {
  // Valor variable ----------
  public int posX;
  /**
   * posX and posY are where render draws the sprites; worldX and mapY are what update moves and
   * tests for collisions. reset sets each pair to the start point.
   */
  public int posY;
  public int worldX;
  public int mapY;
  /**
   * Set in update to the multiple of 44 at or below mapY + velY.
   */
  private int snapY;

  public int life;
  public int startLife;
  public int bonus;
  public int combo;

  // Banderas / Flags ----------
  public boolean dead = false;
  public boolean facingLeft = false;
  /**
   * Horizontal speed in eighths of a world unit, since update moves by speedX >> 3. From rest,
   * right presses give 23, then 46, then 55 by the clamp, which is 6 units per step.
   */
  private int speedX = 0;
  private int accel = 23; // Velocidad a la que avanza horizontalmente.
  private int friction = 11; // Velocidad a la que frena.
  private int maxSpeed = 55; // Rapidez limite horizontal.

  // Referencias ----------
  private AltarenMIDlet midlet;
  private SpriteSheet bodyLayer;
  private SpriteSheet legLayer;
  private SpriteSheet headLayer;
  private SpriteSheet tailLayer;
  public SpriteSheet armLayer;
  public SpriteSheet effectLayer;

  // Estados del Jugador ----------
  // Frames
  public int frame = 0;
  public int frameCount = 0;
  public boolean flashing = false;
  /**
   * Stays true until pickAnim plays the air-action sound; jump sets it again, so that sound plays
   * once per jump.
   */
  public boolean soundPending = true;

  /**
   * Counted down once per render step; at zero, flashing is turned off.
   */
  public int timer = 0;
  /**
   * 25 frames by 5 rows by 5 layers. Row 0 holds each layer's sprite frame, rows 1 and 3 the x
   * offsets when facing right or left, row 2 the y offset, and row 4 a value multiplied by the
   * facing sign. It is static, so each constructor call reloads it.
   */
  private static byte[][][] frameData = new byte[25][5][5];

  // Flags ------------------
  public boolean landed = false;
  public boolean braking = false;
  public boolean dashing = false;

  public boolean idle = false;
  public boolean finishing = false;
  // Golpeo el piso o el limite.
  public boolean crashed = false;
  public boolean sliding = false;
  public boolean inAir = false;
  public boolean rolling = false;
  public boolean turning = false;
  public boolean exploding = false;
  public boolean hurt = false;
  public boolean climbing = false;
  public boolean bouncing = false;
  public boolean standing = true;
  public boolean skidding = false;
  public boolean ducking = false;
  // Varibles de uso contiguo ------------------
  private int velY;
  /**
   * Set to 4 on landing, and jump does nothing until it drops below 1; it counts down only while
   * update finds support below.
   */
  private int cooldown;
  /**
   * Walk-cycle counter for chooseFrame; the walk frame is 1 + animTick / 2.
   */
  private int animTick;
  public boolean showEffect = false;
  public boolean holdRight = false;
  public boolean holdLeft = false;
  public int hitCount = 0;
  /**
   * Steps since a duck, roll or turn began; chooseFrame increments it and pickAnim picks frames
   * from it.
   */
  public int actionTicks = 0;
  public boolean exitTriggered = false;
  public int lives = 3;
  // Datos por defecto ----------
  private int startX;
  private int startY;
  private int gravity = 2;

  // Constructor ----------
  public Player2(AltarenMIDlet midlet, SpriteSheet bodyLayer, SpriteSheet armLayer, SpriteSheet legLayer, SpriteSheet headLayer, SpriteSheet tailLayer, SpriteSheet effectLayer) {
    this.midlet = midlet;
    this.bodyLayer = bodyLayer;
    this.armLayer = armLayer;
    this.legLayer = legLayer;
    this.headLayer = headLayer;
    this.tailLayer = tailLayer;
    this.effectLayer = effectLayer;
    this.life = 45;
    this.bonus = 0;
    this.combo = 0;

    // Carga da datos para los frames del personaje.
    final byte[] assets = new byte[625];
    InputStream stream = getClass().getResourceAsStream("/altaren/dat/res_00.dat");
    try {
      new DataInputStream(stream).readFully(assets);
      for (int i = 0; i < 25; i++) {
        for (int j = 0; j < 5; j++) {
          for (int k = 0; k < 5; k++) {
            // Flattened in frame, row, layer order: for example frame 2, row 1, layer 3 is byte 3
            // + 5 + 50 = 58.
            frameData[i][j][k] = assets[k + j * 5 + i * 25];
          }
        }
      }
    } catch (IOException e) {
    }
    try {
      stream.close();
    } catch (IOException e) {
    }
  }

  // Acciones (Metodos) ----------
  public final void start(int x, int y) {
    this.startX = x;
    this.startY = y;
    this.reset();
  }

  /**
   * Sets flashing but leaves timer at 0, so the first render step turns flashing off again.
   */
  public final void reset() {
    this.posX = this.startX;
    this.worldX = this.posX;
    this.posY = this.startY;
    this.mapY = this.posY;
    this.finishing = false;
    this.dead = false;
    this.exitTriggered = false;

    this.landed = false;
    this.frameCount = 0;
    this.frame = 0;
    this.cooldown = 0;
    this.actionTicks = 0;
    this.braking = false;
    this.inAir = false;

    this.climbing = false;
    this.bouncing = false;
    this.crashed = false;
    this.sliding = false;
    this.skidding = false;
    this.standing = true;
    this.holdRight = false;
    this.holdLeft = false;
    this.showEffect = false;
    this.ducking = false;

    this.exploding = false;
    this.rolling = false;
    this.turning = false;
    this.flashing = true;
    this.hurt = false;
    this.timer = 0;

    this.life = 45;
    this.startLife = 45;
    this.speedX = 0;
    this.velY = 0;
  }

  // Movimiento basico.
  public final void shiftX(int byX) {
    this.posX += byX;
  }

  public final void shiftY(int byY) {
    this.posY += byY;
  }

  // Lee las teclas tecleadas por el usuario
  public final void onKey(int direction, int key) {
    switch (direction) {
      case 0:
        speedX += accel;
        if (speedX > maxSpeed) {
          speedX = maxSpeed;
        }
        break;
      case 1:
        speedX -= accel;
        if (speedX < -maxSpeed) {
          speedX = -maxSpeed;
        }
        break;
      case 3:
        if (key > 2) {
          hurt = false;
        }
        break;
      default:
        break;
    }
    if (posY + key < -14) {
    }
    crashed = false;
  }

  /**
   * A vertical probe result below 3 starts a fall with velY 1 and marks the player hurt.
   */
  public final void checkHit() {
    if (midlet.gameCanvas.checkCollision(3, velY, worldX, mapY) < 3) {
      crashed = false;
      hurt = true;
      inAir = true;
      landed = true;
      velY = 1;
    }
  }

  /**
   * One physics step in a fixed order: friction, horizontal probe, gravity, vertical probe and
   * landing, movement-state flags, then the horizontal move or its blocked response. A camera
   * update follows each move.
   */
  public final void update() {
    if (!this.dead) {
      boolean blockedX = false;

      // Friction acts only on the ground and not while skidding, and it stops at zero instead of
      // flipping the sign: speedX 5 becomes 0, not -6.
      if (!this.inAir && !this.skidding) {
        if (this.speedX > 0) {
          // Se desacelera.
          this.speedX -= this.friction;
          if (this.speedX < 0) {
            this.speedX = 0;
          }
        } else {
          // Mismo caso solo que en reversa.
          if (this.speedX < 0) {
            this.speedX += this.friction;
            if (this.speedX > 0) {
              this.speedX = 0;
            }
          }
        }
      }

      int dx = 0;
      // Crashed or sliding halves the step, so speedX 55 gives dx 3 instead of 6. Negative speeds
      // round down, so -55 gives -7 at normal speed.
      if (this.crashed || this.sliding) {
        dx = this.speedX >> 4;
        this.showEffect = false;
      } else {
        dx = this.speedX >> 3;
      }

      // Comprueba el collision en el eje x.
      if (dx > 0) {
        blockedX = midlet.gameCanvas.checkCollision(0, dx, this.worldX, this.mapY) > 2;
      } else {
        // Moving left, or not moving at all, is also blocked when worldX would go below 0.
        blockedX = (midlet.gameCanvas.checkCollision(1, dx, this.worldX, this.mapY) <= 2) && (this.worldX + dx >= 0) ? false : true;
      }

      if (this.inAir) {
        this.velY += this.gravity;
        if (this.velY > 34) {
          this.velY = 34;
        }
      }

      // A result of 0 means nothing is below, so the player falls. Leaving the ground sets velY to
      // 1 so that the fall starts downward at once.
      if (midlet.gameCanvas.checkCollision(3, this.velY, this.worldX, this.mapY) == 0) {
        if (!this.inAir) {
          if (this.turning) {
            this.turning = false;
            this.showEffect = false;
          }
          this.landed = true;
          this.velY = 1;
          this.dashing = false;
        }
        this.inAir = true;
        this.bouncing = false;
        this.climbing = false;
        this.standing = false;
        this.skidding = false;
        this.crashed = false;
        this.mapY += this.velY;
        midlet.gameCanvas.updateCamera(false, true);
      } else {
        if (this.velY > 0) {
          // Landing test on a 44-unit grid. With mapY 80 and velY 10, snapY is 88, which is above
          // 80, so the player lands at 88. With mapY 90 and velY 10, snapY is also 88, which is
          // not above 90, so the fall continues.
          this.snapY = ((this.mapY + this.velY) / 44) * 44;
          if (this.snapY <= this.mapY) {
            this.mapY += this.velY;
            if (!this.inAir) {
              if (this.turning) {
                this.turning = false;
                this.showEffect = false;
              }
              this.landed = true;
              this.velY = 1;
              this.dashing = false;
            }
            this.inAir = true;
            this.bouncing = false;
            this.climbing = false;
            this.standing = false;
            this.skidding = false;
            this.crashed = false;
            midlet.gameCanvas.updateCamera(false, true);
          } else {
            this.mapY = this.snapY;
            this.landed = false;
            this.inAir = false;
            this.dashing = false;

            // A duck, roll or turn still in progress at landing turns into a slide.
            if (this.ducking || this.turning || this.rolling) {
              this.turning = false;
              this.rolling = false;
              this.ducking = false;
              this.sliding = true;
            }

            // dx >> 2 is nonzero for dx of 4 or more and for any negative dx. A fall faster than
            // 28, or an explosion, always ends in a crash, and the crash clears exploding.
            if (((dx >> 2) != 0) && this.velY <= 28 && !this.exploding) {
              this.bouncing = true;
            } else {
              this.crashed = true;
              this.exploding = false;
            }

            this.velY = 0;
            // The cooldown of 4 is already brought down to 3 below in this same step.
            this.cooldown = 4;
          }
        } else {
          // Rising or still, with support below: mapY follows velY with no landing test.
          this.mapY += this.velY;
          midlet.gameCanvas.updateCamera(false, true);
        }

        // Counts down only on this supported path, so time spent in the air does not use up the
        // cooldown.
        if (this.cooldown > 0) {
          this.cooldown--;
        }

        // With no direction held, a stop means standing, a skid turns into bouncing, and any other
        // movement sets climbing unless the player is already bouncing.
        if (!this.holdRight && !this.holdLeft) {
          if (dx == 0) {
            this.bouncing = false;
            this.climbing = false;
            this.standing = true;
            this.skidding = false;
          } else {
            if (this.skidding) {
              this.climbing = false;
              this.bouncing = true;
              this.standing = false;
              this.skidding = false;
            } else if (!this.bouncing) {
              this.climbing = true;
              this.standing = false;
            }
          }
        } else if ((holdRight && dx > 0) || (holdLeft && dx < 0)) {
          this.climbing = true;
          if (this.sliding) {
            this.sliding = false;
            this.showEffect = false;
          }
          this.facingLeft = holdLeft && dx < 0;
          this.bouncing = false;
          this.skidding = (Math.abs(dx) > 3);
          if (this.standing) {
            this.standing = false;
            // Leaving standing starts the walk cycle at animTick 7.
            this.animTick = 7;
          }
        } else {
          if (!this.standing) {
            this.climbing = false;
            this.bouncing = true;
            this.skidding = false;
          }
        }
      }

      // When blocked, a dash loses half its speed, a landed player rebounds at half speed (40
      // becomes -20), and otherwise speed halves unless braking is set, which jump sets.
      if (!blockedX) {
        this.worldX += dx;
        if (dx != 0) {
          midlet.gameCanvas.updateCamera(true, false);
        }
      } else if (this.dashing) {
        this.speedX -= this.speedX >> 1;
      } else if (this.landed) {
        this.speedX = (-this.speedX >> 1);
      } else if (!this.braking) {
        this.speedX >>= 1;
      }

    }
  }

  // Escoje el frame y aplica efectos
  public final void chooseFrame() {
    if (this.exploding) {
      this.frame = 24;
    } else {
      if (this.ducking || this.turning || this.rolling) {
        this.actionTicks++;
      } else {
        if (this.inAir) {
          // Air frames by velY: below -25 is 7, -25 to -7 is 8, -6 to -2 is 9, and above 1 is 10,
          // which also sets landed. From -1 to 1 the previous frame is kept.
          if (this.velY < -25) {
            this.frame = 7;
          } else if (this.velY < -6) {
            this.frame = 8;
          } else if (this.velY < -1) {
            this.frame = 9;
          } else if (this.velY > 1) {
            this.frame = 10;
            this.dashing = false;
            this.landed = true;
          }
        } else {
          if (this.sliding) {
            this.frame = 19;
          } else if (this.crashed) {
            this.frame = 11;
          } else {
            // Frame 12 also spawns bullet type 1 on every step it holds, at worldX - 12 when
            // facing right and worldX + 23 when facing left.
            if (this.bouncing || ((this.cooldown > 0) && this.climbing)) {
              this.frame = 12;

              int offset;

              if (!this.facingLeft) {
                offset = -12;
              } else {
                offset = 23;
              }
              midlet.gameCanvas.spawnBullet(1, this.worldX + offset, this.mapY - 8, midlet.gameCanvas.blinkOn, 0);
            } else if (this.standing) {
              this.frame = 0;
            } else if (this.climbing) {
              // animTick rises by 1, or by 2 while skidding, until it reaches 10 and then wraps to
              // 0, giving frames 1 to 6 (9 + 2 = 11 gives frame 6).
              int inc = 1;
              if (this.skidding) {
                inc = 2;
              }
              if (this.animTick < 10) {
                this.animTick += inc;
              } else {
                this.animTick = 0;
              }
              this.frame = 1 + (this.animTick >> 1);
            }
          }
        }
      }
    }
  }

  // Cuando ocupa salir del mapa
  public final void slideOut() {
    if (this.posX > -28 && this.posX < 193 && this.posY < 193) {
      this.worldX += this.speedX >> 3;
      this.mapY += this.velY;
      this.velY += this.gravity;
      midlet.gameCanvas.leftRepeater.paused = true;
      midlet.gameCanvas.rightRepeater.paused = true;
    } else {
      this.finishing = false;
      this.dead = true;
    }
  }

  /**
   * Starts a duck (0), a roll (1) or a turn (2). It is ignored while exploding, but crashed is
   * cleared first in every case.
   */
  public final void handleAction(int action) {
    this.crashed = false;
    if (!this.exploding) {
      switch (action) {
        case 0:
          this.actionTicks = 0;

          this.ducking = true;
          this.rolling = false;
          this.turning = false;
          this.sliding = false;

          this.showEffect = false;
          this.crashed = false;

          if (!this.inAir) {
            this.frame = 13;
          } else {
            this.frame = 19;
            if (this.dashing) {
              this.velY++;
            }
          }
          return;
        case 1:
          // A roll needs the ground, no roll already in progress and actionTicks above 3; starting
          // one resets the count to 0.
          if (!this.rolling && !this.inAir && this.actionTicks > 3) {
            this.ducking = false;
            this.rolling = true;
            this.turning = false;
            this.sliding = false;

            this.showEffect = false;
            this.crashed = false;

            this.actionTicks = 0;
            this.frame = 20;
          }
          return;
        case 2:
          // A turn needs the ground, actionTicks above 2, and a held-left state that differs from
          // facingLeft.
          if (!this.inAir && this.actionTicks > 2 && this.facingLeft != this.holdLeft) {
            this.facingLeft = !this.facingLeft;

            this.ducking = false;
            this.rolling = false;
            this.turning = true;
            this.sliding = false;

            this.showEffect = true;
            this.crashed = false;

            this.actionTicks = 1;
            this.frame = 22;
          }
        default:
          return;
      }
    }
  }

  // Pinta los datos para la vista
  public final void render(Graphics g) {
    if (!midlet.gameCanvas.finished) {
      if (this.finishing) {
        this.slideOut();
      } else {

        if (this.ducking || this.rolling || this.turning) {
          this.pickAnim();
        }
        this.update();
        this.chooseFrame();

        if (this.timer > 0) {
          this.timer--;
        } else {
          this.flashing = false;
        }
      }
    }

    int frameSelect = 1;
    int flipX = 1;
    int rotateEffect = 1;
    // The effect sprite sits 25 right of posX, or -30 when facing left. In the air, sliding or
    // rolling it sits at ±11 and uses frame 1, and while turning its y offset is -34 instead of
    // -48.
    int effectX = 25;
    int effectFrame = 0;
    int effectY = -48;

    if (this.turning) {
      effectY = -34;
    }

    if (this.facingLeft) {
      frameSelect = 3;
      flipX = -1;
      if (this.inAir || this.sliding || this.rolling) {
        effectX = -11;
        effectFrame = 1;
      } else {
        effectX = -30;
      }
    } else if (this.inAir || this.sliding || this.rolling) {
      effectX = 11;
      effectFrame = 1;
    }
    // While flashing, the body is skipped whenever gameCanvas.blinkOn is set.
    if (!this.flashing || !midlet.gameCanvas.blinkOn) {
      // Each layer draws frameData row 0 as its frame, offset by row 1 or 3 for x and row 2 for y,
      // and passes row 4 times the facing sign.
      headLayer.drawFrame(g, frameData[this.frame][0][0], this.posX + frameData[this.frame][frameSelect][0], this.posY + frameData[this.frame][2][0], flipX * frameData[this.frame][4][0]);
      armLayer.drawFrame(g, frameData[this.frame][0][1], this.posX + frameData[this.frame][frameSelect][1], this.posY + frameData[this.frame][2][1], flipX * frameData[this.frame][4][1]);
      bodyLayer.drawFrame(g, frameData[this.frame][0][2], this.posX + frameData[this.frame][frameSelect][2], this.posY + frameData[this.frame][2][2], flipX * frameData[this.frame][4][2]);
      legLayer.drawFrame(g, frameData[this.frame][0][3], this.posX + frameData[this.frame][frameSelect][3], this.posY + frameData[this.frame][2][3], flipX * frameData[this.frame][4][3]);
      tailLayer.drawFrame(g, frameData[this.frame][0][4], this.posX + frameData[this.frame][frameSelect][4], this.posY + frameData[this.frame][2][4], flipX * frameData[this.frame][4][4]);
    }
    // Actors can be hit only while the effect is drawn.
    if (this.showEffect) {
      effectLayer.drawFrame(g, effectFrame, this.posX + effectX, this.posY + effectY, rotateEffect * flipX);
      this.checkCollisions();
    }
    // Fires once, when posX passes 176 after the exit has been seen: flashing with a 5000-step
    // timer, and music 1.
    if (midlet.gameCanvas.exitSeen && this.posX > 176 && !this.exitTriggered) {
      this.exitTriggered = true;
      this.flashing = true;
      this.timer = 5000;
      SoundManager.playMusic((byte) 1, true);
    }
  }

  // Auxiliar para Render
  private final void checkCollisions() {
    int aheadX;
    int behindX;

    if (this.facingLeft) {
      aheadX = this.worldX - 21;
      behindX = this.worldX + 4;
    } else {
      aheadX = 22 + this.worldX;
      behindX = 48 + this.worldX;
    }

    // Slots run from 4 down to 0; inactive slots and those in state 5 are skipped.
    for (int j = 4; j > -1; j--) {
      int speedFactor = 0;
      int y = 0;
      if (midlet.gameCanvas.actors.active[j] && midlet.gameCanvas.actors.states[j] != 5) {
        boolean collision = true;
        if (aheadX > midlet.gameCanvas.actors.xs[j] + 23 || midlet.gameCanvas.actors.xs[j] + 4 > behindX) {
          collision = false;
        } else {
          if (this.mapY - 28 > midlet.gameCanvas.actors.ys[j] - 6) {
            collision = false;
          } else if (midlet.gameCanvas.actors.ys[j] - 40 > this.mapY - 14) {
            collision = false;
          }
        }
        if (collision) {
          // Falling faster than 12 adds four times speedX, so speedX 36 launches at 180 instead of
          // 36.
          if (this.velY > 12) {
            speedFactor = this.speedX << 2;
          }
          midlet.gameCanvas.actors.launch(j, this.speedX + speedFactor);
        }
      }
    }
  }

  // Saltos
  // [1] a la izquierda, [2] hacia arriba o con impulso, [3] a la derecha.
  public final void jump(int jType) {
    this.dashing = false;
    this.landed = false;
    this.soundPending = true;
    this.showEffect = false;

    if (this.cooldown < 1) {
      switch (jType) {
        case 1:
          // Side jumps are weaker from standing and halved when facing away: a running left jump
          // while facing right gives -36 >> 1 = -18.
          this.velY = -18;
          this.speedX = this.standing ? -16 : -36;
          if (!this.facingLeft) {
            this.speedX >>= 1;
          }
          break;
        case 2:
          // From standing this is a straight jump, with velY -21 after a crash and -18 otherwise.
          if (this.standing) {
            this.speedX = 0;
            this.velY = this.crashed ? -21 : -18;
          } else if (this.cooldown < 1 && !this.sliding) {
            // Running faster than 32 in the facing direction becomes a dash at ±103 with a flatter
            // velY of -12; slower runs fall back to a side jump.
            if (this.speedX > 32 && !this.facingLeft) {
              this.speedX = 103;
              this.dashing = true;
              this.velY = -12;
            } else if (this.speedX < -32 && this.facingLeft) {
              this.speedX = -103;
              this.dashing = true;
              this.velY = -12;
            } else {
              this.jump(this.facingLeft ? 1 : 3);
            }
          } else {
            // While sliding, this is a side jump in the facing direction, and key 2 is then
            // released on the play canvas.
            this.jump(this.facingLeft ? 1 : 3);
            // Borrador de inputs.
            midlet.gameCanvas.keyReleased(Canvas.KEY_NUM2);
          }
          break;
        case 3:
          this.velY = -18;
          this.speedX = this.standing ? 16 : 36;
          if (this.facingLeft) {
            this.speedX >>= 1;
          }
          break;
        default:
          break;
      }
      // Runs after any accepted jump type, including one entered recursively from case 2.
      this.crashed = false;
      this.inAir = true;
      this.braking = true;
      this.landed = false;

    }
  }

  // Al recibir un golpe
  public final void die(boolean direction, boolean useBullet) {
    this.crashed = false;
    this.velY = -6;
    this.exploding = true;
    this.inAir = true;

    if (direction) {
      this.speedX = -34;
      this.facingLeft = false;
    } else {
      this.speedX = 34;
      this.facingLeft = true;
    }
    midlet.gameCanvas.hitsTaken++;
    this.life -= 5;
    SoundManager.playSfx((byte) 4);
    if (this.life < 1) {
      midlet.canvas.repaintThread.delay = 250;
      this.finishing = true;
      SoundManager.playMusic((byte) 4, true);
    } else {
      this.timer = 15;
      this.flashing = true;
    }
    this.ducking = false;
    this.rolling = false;
    this.turning = false;
    this.showEffect = false;
    if (useBullet) {
      midlet.gameCanvas.spawnBullet(0, this.worldX + 14, this.mapY - 30, this.facingLeft, 0);
    }
  }

  // Selector de animaciones
  private final void pickAnim() {
    if (this.inAir) {
      // In the air, frame 17 holds while velY is below 6 and the action has just begun; otherwise
      // frame 18 shows with the effect, and the sound plays once per jump.
      if (this.velY < 6 && this.actionTicks < 1) {
        this.frame = 17;
      } else {
        if (this.soundPending) {
          SoundManager.skipSound((short) 150);
          SoundManager.playSfx((byte) 2);
        }
        this.frame = 18;
        this.showEffect = true;
        this.soundPending = false;
      }
    } else {
      // On the ground, tick 0 sets the start frame, tick 1 gives the push and the sound, tick 4
      // hides the effect, ticks 5 and 6 set follow-through frames, and tick 7 ends the action as a
      // bounce.
      switch (this.actionTicks) {
        case 0:
          this.frame = this.rolling ? 20 : 13;
          return;
        case 1:
          if (this.rolling) {
            SoundManager.skipSound((short) 150);
            SoundManager.playSfx((byte) 0);
            this.frame = 21;
            // A roll pushes 33 toward the facing side and a duck pushes 44, so speedX 20 facing
            // left becomes -13 after a roll.
            this.speedX += this.facingLeft ? -33 : 33;
          } else if (this.turning) {
            this.frame = 22;
            SoundManager.skipSound((short) 150);
            SoundManager.playSfx((byte) 2);
          } else {
            this.speedX += this.facingLeft ? -44 : 44;
            this.frame = 14;
            SoundManager.skipSound((short) 150);
            SoundManager.playSfx((byte) 1);
          }
          this.showEffect = true;
          return;
        case 2:
        case 3:
        default:
          return;
        case 4:
          this.showEffect = false;
          return;
        case 5:
          this.frame = this.turning ? 23 : 15;
          return;
        case 6:
          this.frame = this.turning ? 23 : 16;
          return;
        case 7:
          this.frame = 12;
          this.bouncing = true;
          this.ducking = false;
          this.turning = false;
          this.rolling = false;
      }
    }
  }

}
