/*
 * Runs up to five enemies kept in parallel per-slot arrays. It spawns them just off screen, steps
 * each through a small state machine (idle, walking, attacking, airborne, knocked away, stopping)
 * and draws them from three sprite layers plus the hero's arm and effect layers. reset prepares
 * the slots and counters for a stage. Each render pass frees enemies that stray far from the hero
 * and asks trySpawn for replacements, runs updateEnemy unless the world is finished, draws, and
 * lets attacks kill the hero. launch knocks an enemy away, and render later counts it in
 * world.knockedOut; positions are world coordinates turned into screen coordinates by scrollX and
 * scrollY.
 */
package altaren;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class EnemyManager {
  /**
   * Per-slot flag; a false slot is free for spawn, which scans slots from 4 down to 0 and takes
   * the first free one.
   */
  public boolean[] active = new boolean[5];
  /**
   * Enemy kind 0, 1 or 2 for each slot; it indexes maxSpeeds, scoreValues, frameOffsets and
   * chaseRanges, and only kind 2 shoots and leaps instead of striking.
   */
  private int[] types = new int[5];
  public int[] xs = new int[5];
  public int[] ys = new int[5];
  /**
   * Horizontal speed in eighths of a pixel: updateEnemy moves by speeds >> 3 each step, so 33
   * moves 4 pixels and -33 moves -5.
   */
  public int[] speeds = new int[5];
  /**
   * Vertical speed in pixels per step, positive downward; fallGravity is added on each airborne
   * step.
   */
  public int[] vSpeeds = new int[5];
  /**
   * Set in the airborne state 3; only a falling enemy snaps to a landing and uses the ±4 probe
   * offset in updateEnemy.
   */
  private boolean[] falling = new boolean[5];
  /**
   * True once the enemy has seen the hero; an engaged enemy chases and attacks, while an unengaged
   * one wanders and goes back to idle when it stops.
   */
  private boolean[] engaged = new boolean[5];
  /**
   * Per-state step counter; a negative value after a landing holds the landing pose, and in the
   * knocked-away state a positive value drives the drift drawn by render.
   */
  private int[] timers = new int[5];
  /**
   * Random patience per enemy, 8 to 29, set by spawn: idle lasts limits + 6 steps, an unengaged
   * walk lasts limits steps, and a stop waits past limits >> 1.
   */
  private int[] limits = new int[5];
  /**
   * Animation frame within the enemy's kind; render adds frameOffsets to pick the frameData row.
   */
  private int[] frames = new int[5];
  public boolean[] facingLeft = new boolean[5];
  /**
   * Spawn countdown for each trySpawn type index 0 to 5; a call made while it is above zero only
   * counts it down.
   */
  private int[] cooldowns = new int[6];
  /**
   * State: 0 idle, 1 walking, 2 attacking, 3 airborne, 5 knocked away, 6 stopping; 4 does nothing.
   */
  public int[] states = new int[5];
  /**
   * These four tables are indexed by enemy kind: top walking speed, score added on launch, first
   * frameData row of the kind's animation, and melee attack reach.
   */
  private static final byte[] maxSpeeds = {33, 33, 44};
  private static final byte[] scoreValues = {10, 15, 20};
  private static final byte[] frameOffsets = {0, 15, 26};
  private static final byte[] chaseRanges = {15, 25, 40};
  /**
   * Placement of the kind-0 strike effect: element 0 is the frame, element 1 or 3 the x offset
   * when facing right or left (also the hit box shift), and element 2 the y offset.
   */
  private static final byte[] hitOffsets = {1, 7, -48, -7};
  /**
   * Fixed kind-0 face placement in the same layout as one layer of a frameData row, drawn while an
   * unengaged kind-0 enemy walks or stops.
   */
  private static final byte[] groundOffsets = {0, 17, -36, -14, -1};
  /**
   * One row per animation frame, each holding five triples with one value per layer (hero arm
   * sheet, face or weapon, body): frame index, x offset facing right, y offset, x offset facing
   * left, and a factor multiplied by the facing sign for drawFrame's last argument. Rows 0-14
   * serve kind 0 and the launched pose, rows 15-25 kind 1, and rows 26-36 kind 2.
   */
  private static final byte[][][] frameData = {
    {{ 0,  0,  0}, {-1, 17,  0}, {-28, -36, -50}, { 1, -14,  5}, { 1, -1, 1}},
    {{ 6,  1,  0}, {-1,  1,  1}, {-28, -55, -47}, { 1,   1,  6}, { 1,  1, 1}},
    {{ 7,  1,  0}, {-1,  1,  1}, {-28, -54, -45}, { 1,   1,  6}, { 1,  1, 1}},
    {{ 8,  1,  0}, { 1,  1,  1}, {-28, -55, -47}, {-1,   1,  6}, { 1,  1, 1}},
    {{ 9,  1,  0}, {-1,  1,  1}, {-28, -56, -48}, { 1,   1,  6}, { 1,  1, 1}},
    {{10,  1,  0}, {-1,  1,  1}, {-28, -55, -47}, { 1,   1,  6}, { 1,  1, 1}},
    {{11,  1,  0}, {-1,  1,  1}, {-28, -54, -45}, { 1,   1,  6}, { 1,  1, 1}},
    {{ 4,  1,  0}, { 1,  1,  3}, {-28, -55, -45}, { 1,   1,  7}, { 1,  1, 1}},
    {{ 5,  1,  0}, { 1,  3,  3}, {-28, -58, -50}, { 0,   0,  6}, { 1,  1, 1}},
    {{ 2,  0,  0}, { 6, 17,  1}, {-28, -36, -40}, {-3, -14,  6}, { 1, -1, 1}},
    {{12,  0,  0}, {-4,  3,  3}, {-28, -32, -43}, { 4,   0,  4}, { 1,  1, 1}},
    {{13,  0,  0}, { 0, -1,  0}, {-28, -28, -40}, { 1,   6,  7}, { 1,  1, 1}},
    {{ 7,  0,  1}, { 6,  0, -7}, {-32,   0, -18}, {-11,  0,  7}, {90,  0, 1}},
    {{ 1,  0,  2}, { 1,  0, -8}, {-12,   0, -24}, {-12,  0,  6}, { 1,  0, 1}},
    {{11,  0,  1}, {17,  0, -4}, {-21,   0, -14}, {-14,  0,  4}, {90,  0, 90}},
    {{ 0,  0,  0}, {-1, 18,  0}, {-28, -57, -48}, { 1, -1,  7},  { 1, -1, 1}},
    {{ 6,  0,  0}, {-1, 15,  1}, {-28, -28, -45}, { 1, -21,  6},  { 1, 27, 1}},
    {{ 7,  0,  0}, {-1, 15,  1}, {-28, -27, -43}, { 1, -21,  6},  { 1, 27, 1}},
    {{ 8,  0,  0}, { 1, 15,  1}, {-28, -28, -45}, {-1, -21,  6},  { 1, 27, 1}},
    {{ 9,  0,  0}, {-1, 15,  1}, {-28, -30, -46}, { 1, -21,  6},  { 1, 27, 1}},
    {{10,  0,  0}, {-1, 15,  1}, {-28, -28, -45}, { 1, -21,  6},  { 1, 27, 1}},
    {{11,  0,  0}, {-1, 15,  1}, {-28, -27, -43}, { 1, -21,  6},  { 1, 27, 1}},
    {{ 4,  0,  0}, { 1, 19,  3}, {-28, -27, -43}, { 1, -14,  7},  { 1, 27, 1}},
    {{ 5,  0,  0}, { 1, 19,  3}, {-28, -30, -48}, { 0, -14,  6},  { 1, -90, 1}},
    {{ 2,  0,  0}, { 6, 18,  1}, {-28, -23, -38}, {-3, -15,  6},  { 1, 27, 1}},
    {{12,  0,  0}, {-4, 19,  3}, {-28, -29, -43}, { 4, -14,  4},  { 1, 27, 1}},
    {{ 0,  2,  1}, {-1,  3, -3}, {-28, -41, -52}, { 1,  0, 10},   { 1,  1, 1}},
    {{ 6,  2,  1}, {-1,  1, -1}, {-28, -37, -48}, { 1,  1,  8},   { 1,  1, 1}},
    {{ 7,  2,  1}, {-1,  3, -1}, {-28, -39, -50}, { 1,  0,  8},   { 1,  1, 1}},
    {{ 8,  2,  1}, {-1,  4, -1}, {-28, -37, -48}, { 1, -1,  8},   { 1,  1, 1}},
    {{ 9,  2,  1}, {-1,  3, -1}, {-28, -40, -51}, { 1,  0,  8},   { 1,  1, 1}},
    {{10,  2,  1}, {-1,  1, -1}, {-28, -39, -50}, { 1,  1,  8},   { 1,  1, 1}},
    {{11,  2,  1}, {-1,  1, -1}, {-28, -36, -47}, { 1,  1,  8},   { 1,  1, 1}},
    {{ 4,  3,  1}, {-1, -4, -6}, {-28, -41, -52}, { 1,  7,  8},   { 1,  1, 1}},
    {{ 5,  2,  1}, { 1,  4, -1}, {-28, -40, -51}, {-1, -1,  8},   { 1,  1, 1}},
    {{ 2,  3,  1}, { 1,  4, -4}, {-28, -40, -45}, {-1, -1, 11},   { 1,  1, 1}},
    {{ 3,  3,  1}, { 1,  4, -4}, {-28, -40, -42}, {-1, -1, 11},   { 1,  1, 1}}
    };
  private SpriteSheet bodyLayer;
  private SpriteSheet faceLayer;
  private SpriteSheet weaponLayer;
  private GameCanvas world;
  /**
   * fallGravity is added to vSpeeds on each airborne step; maxFall is how much a grounded enemy's
   * horizontal speed loses each step.
   */
  private int fallGravity = 3;
  private int maxFall = 11;
  public int scrollX = 0;
  public int scrollY = 0;
  /**
   * Slot of the enemy currently in a melee attack, or -1; it is set when the attack starts and
   * cleared when the attack ends or that enemy is launched.
   */
  public int targetIndex = -1;
  /**
   * Spawn delay indexed by difficulty, which reset copies from the stage number, so that number
   * must stay within 0 to 6; later entries are shorter.
   */
  private static final int[] cooldownTimes = {55, 40, 45, 40, 35, 30, 25};
  private int difficulty = 0;
  /**
   * Set while a kind-2 enemy is out so that trySpawn adds no second one; it is cleared whenever
   * render frees a kind-2 slot.
   */
  private boolean pouncing = false;
  public boolean started = false;
  public Random random = new Random();

  /**
   * Keeps the three enemy sprite sheets and the world whose hero, tilemap and collision checks the
   * other methods read.
   */
  public EnemyManager(SpriteSheet body, SpriteSheet face, SpriteSheet weapon, GameCanvas world) {
    this.bodyLayer = body;
    this.faceLayer = face;
    this.weaponLayer = weapon;
    this.world = world;
  }

  /**
   * Frees every slot, zeroes scrolling, clears the pounce and target marks, and takes difficulty
   * from the current stage. It zeroes the first three spawn countdowns so those type indexes spawn
   * on their next trySpawn.
   */
  public final void reset() {
    for(int i = 0; i < 5; ++i) {
      this.active[i] = false;
    }

    this.scrollX = 0;
    this.scrollY = 0;
    this.pouncing = false;
    this.targetIndex = -1;
    this.difficulty = this.world.tilemap.stage;

    for(int i = 0; i < 3; ++i) {
      this.cooldowns[i] = 0;
    }

    this.started = true;
  }

  /**
   * Type indexes 0 to 2 spawn kinds 0 to 2 stepped rightward, and 3 to 5 spawn the same kinds
   * stepped leftward; each pass past the countdown restarts it from cooldownTimes. For index 2 or
   * 5 while a kind-2 enemy is out, spawnType and direction keep their defaults, so a kind-0 enemy
   * is spawned at the unshifted x instead. Example: index 0 with x 100 and scrollX 0 gives 144,
   * then 188, the first value not below 176.
   */
  public final void trySpawn(int typeIndex, int x, int y, boolean respawn) {
    if(this.cooldowns[typeIndex] > 0) {
      --this.cooldowns[typeIndex];
    } else {
      int spawnType = 0;
      int direction = 1;
      this.cooldowns[typeIndex] = cooldownTimes[this.difficulty];
      switch(typeIndex) {
      case 0:
        spawnType = typeIndex;
        x += 44;
        break;
      case 1:
        spawnType = typeIndex;
        x += 44;
        break;
      case 2:
        if(!this.pouncing) {
          this.pouncing = true;
          spawnType = typeIndex;
          x += 44;
        }
        break;
      case 3:
        spawnType = typeIndex - 3;
        x -= 44;
        direction = -1;
        break;
      case 4:
        spawnType = typeIndex - 3;
        x -= 44;
        direction = -1;
        break;
      case 5:
        if(!this.pouncing) {
          this.pouncing = true;
          spawnType = typeIndex - 3;
          x -= 44;
          direction = -1;
        }
      }

      // Step the spawn point until it lies off screen
      for(int screenX = x + this.scrollX; screenX > -28 && screenX < 176; screenX = x + this.scrollX) {
        x += direction * 44;
      }

      // Raise the spawn point 44 at a time while the direction-3 check reports a hit there.
      for(; this.collides((byte)3, x, y, 0, 0, 0, 0); y -= 44) {
      }

      this.spawn(spawnType, x, y);
    }
  }

  /**
   * Takes the highest-numbered free slot; if all five are busy the request is dropped. A position
   * above worldWidth - 69 or below 69 is moved 138 inward and put at y 0, so spawnX 40 becomes
   * 178.
   */
  public final void spawn(int enemyType, int spawnX, int spawnY) {
    int slot = -1;

    for(int i = 4; i > -1; --i) {
      if(!this.active[i]) {
        this.active[i] = true;
        slot = i;
        break;
      }
    }

    if(slot != -1) {
      this.types[slot] = enemyType;
      this.xs[slot] = spawnX;
      this.ys[slot] = spawnY;
      if(this.xs[slot] > this.world.worldWidth - 69) {
        this.xs[slot] -= 138;
        this.ys[slot] = 0;
      } else if(this.xs[slot] < 69) {
        this.xs[slot] += 138;
        this.ys[slot] = 0;
      }

      this.speeds[slot] = 0;
      this.vSpeeds[slot] = 0;
      this.timers[slot] = 0;
      // (nextInt() >>> 1) is never negative, so the remainder is 0 to 21 and limits is 8 to 29.
      this.limits[slot] = 8 + (this.random.nextInt() >>> 1) % 22;
      this.frames[slot] = 0;
      this.engaged[slot] = false;
      // An enemy right of the hero faces it but starts unengaged; one left of or level with the
      // hero starts engaged and facing right.
      if(this.world.hero.worldX < this.xs[slot]) {
        this.facingLeft[slot] = true;
      } else {
        this.engaged[slot] = true;
        this.facingLeft[slot] = false;
      }

      this.falling[slot] = false;
      this.states[slot] = 0;
    }
  }

  /**
   * Advances one enemy by one step: a horizontal move with a wall check, a vertical move with a
   * ground check and friction, then the logic of its state. State 5 skips both collision checks,
   * so a launched enemy passes walls and keeps falling until render frees it.
   */
  private final void updateEnemy(int enemyIndex) {
    int enemyType = this.types[enemyIndex];
    // Collision direction 1 is checked when facing right and 2 when facing left; the ±4 shift
    // moves the ground probe toward the facing side, but only while falling.
    int bodyType = 1;
    int colliderX = 4;
    if(this.facingLeft[enemyIndex]) {
      bodyType = 2;
      colliderX = -4;
    }

    if(!this.falling[enemyIndex]) {
      colliderX = 0;
    }

    int moveAmount = this.speeds[enemyIndex] >> 3;
    // Hitting a wall while not airborne halves speed and starts stopping (state 6); an airborne
    // enemy just stays in place for that step.
    if(this.states[enemyIndex] != 5 && this.collides((byte)bodyType, this.xs[enemyIndex], this.ys[enemyIndex], moveAmount, moveAmount, 0, 0)) {
      if(this.states[enemyIndex] != 3) {
        this.speeds[enemyIndex] >>= 1;
        this.timers[enemyIndex] = 0;
        this.states[enemyIndex] = 6;
      }
    } else {
      this.xs[enemyIndex] += moveAmount;
    }

    if(this.states[enemyIndex] != 5 && this.collides((byte)3, this.xs[enemyIndex] + colliderX, this.ys[enemyIndex], 0, 0, 0, this.vSpeeds[enemyIndex])) {
      if(this.falling[enemyIndex]) {
        // Lands only when this step carries y across a multiple of 44, snapping to it: y 80 with
        // vSpeeds 9 lands at 88, while y 90 with vSpeeds 9 keeps falling to 99.
        if(this.ys[enemyIndex] / 44 < (this.ys[enemyIndex] + this.vSpeeds[enemyIndex]) / 44) {
          this.ys[enemyIndex] = (this.ys[enemyIndex] + this.vSpeeds[enemyIndex]) / 44 * 44;
          this.vSpeeds[enemyIndex] = 0;
          this.falling[enemyIndex] = false;
          this.states[enemyIndex] = 1;
          // A timer of -2 makes an unengaged walking enemy show frame 9 for two steps before it
          // moves on.
          this.timers[enemyIndex] = -2;
        } else {
          this.ys[enemyIndex] += this.vSpeeds[enemyIndex];
          this.vSpeeds[enemyIndex] += this.fallGravity;
        }
      } else if(this.speeds[enemyIndex] > 6) {
        this.speeds[enemyIndex] -= this.maxFall;
      } else if(this.speeds[enemyIndex] < -6) {
        this.speeds[enemyIndex] += this.maxFall;
      } else {
        this.speeds[enemyIndex] = 0;
      }
    } else {
      // Walking off an edge gives a small hop of -6 and enters the airborne state; a launched or
      // already airborne enemy keeps its vertical speed.
      if(this.states[enemyIndex] != 5 && this.states[enemyIndex] != 3) {
        this.vSpeeds[enemyIndex] = -6;
        this.states[enemyIndex] = 3;
      }

      this.ys[enemyIndex] += this.vSpeeds[enemyIndex];
      this.vSpeeds[enemyIndex] += this.fallGravity;
    }

    int colliderY;
    switch(this.states[enemyIndex]) {
    // Idle looks ahead 83 pixels in the facing direction (48 if the hero has crashed), with the
    // vertical band trimmed by 7 at both ends. Seeing the hero starts a walk; otherwise, once
    // limits + 6 steps have passed, it turns round and walks.
    case 0:
      this.frames[enemyIndex] = 0;
      colliderY = 83;
      if(this.world.hero.crashed) {
        colliderY = 48;
      }

      this.engaged[enemyIndex] = !this.facingLeft[enemyIndex] && this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], 0, colliderY, 7, -7) || this.facingLeft[enemyIndex] && this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], -colliderY, 0, 7, -7);
      if(this.engaged[enemyIndex]) {
        this.timers[enemyIndex] = 0;
        this.frames[enemyIndex] = 1;
        this.states[enemyIndex] = 1;
      } else if(this.timers[enemyIndex] < this.limits[enemyIndex] + 6) {
        ++this.timers[enemyIndex];
      } else {
        this.timers[enemyIndex] = 0;
        this.facingLeft[enemyIndex] = !this.facingLeft[enemyIndex];
        this.states[enemyIndex] = 1;
      }
      break;
    case 1:
      ++this.frames[enemyIndex];
      if(this.frames[enemyIndex] > 6) {
        this.frames[enemyIndex] = 1;
      }

      // Leap speed for kind 2: 48 when facing left, -35 when facing right.
      int pounceVelocity = 48;
      if(!this.facingLeft[enemyIndex]) {
        this.speeds[enemyIndex] += 22;
        pounceVelocity = -35;
        // Kind 0 from rest: friction leaves 0 and this adds 22; next, 22 drops to 11 and rises to
        // 33; after that, 33 drops to 22 and 44 is capped at 33.
        if(this.speeds[enemyIndex] > maxSpeeds[enemyType]) {
          this.speeds[enemyIndex] = maxSpeeds[enemyType];
        }
      } else {
        this.speeds[enemyIndex] -= 22;
        if(this.speeds[enemyIndex] < -maxSpeeds[enemyType]) {
          this.speeds[enemyIndex] = -maxSpeeds[enemyType];
        }
      }

      // An unengaged walk keeps looking 83 (or 48) pixels ahead, with the band's top raised by 7
      // and its bottom lowered by 7, or raised by 7 when the hero has crashed. Otherwise it stops
      // after limits steps.
      if(!this.engaged[enemyIndex]) {
        colliderX = 83;
        colliderY = -7;
        if(this.world.hero.crashed) {
          colliderX = 48;
          colliderY = 7;
        }

        if(!this.facingLeft[enemyIndex] && this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], 0, colliderX, -7, -colliderY)) {
          this.engaged[enemyIndex] = true;
        } else if(this.facingLeft[enemyIndex] && this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], -colliderX, 0, -7, -colliderY)) {
          this.engaged[enemyIndex] = true;
        } else if(this.timers[enemyIndex] < 0) {
          ++this.timers[enemyIndex];
          this.frames[enemyIndex] = 9;
        } else if(this.timers[enemyIndex] < this.limits[enemyIndex]) {
          ++this.timers[enemyIndex];
        } else {
          this.states[enemyIndex] = 6;
        }
      } else if(enemyType != 2) {
        colliderY = this.world.hero.inAir ? 58 : 43;
        int spottingRange;
        int attackRange;
        if(!this.facingLeft[enemyIndex]) {
          spottingRange = 34;
          attackRange = chaseRanges[enemyType];
          if(this.world.hero.worldX < this.xs[enemyIndex]) {
            this.states[enemyIndex] = 6;
            return;
          }
        } else {
          spottingRange = -34;
          attackRange = -chaseRanges[enemyType];
          if(this.world.hero.worldX > this.xs[enemyIndex]) {
            this.states[enemyIndex] = 6;
            return;
          }
        }

        if(Math.abs(this.world.hero.worldX - this.xs[enemyIndex]) >= 62) {
          return;
        }

        // Backing off sets speed to minus the ±34 facing value, so the hop goes against the facing
        // direction.
        if(this.world.hero.showEffect && this.facingLeft[enemyIndex] != this.world.hero.facingLeft || this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], -3, 3, 0, 0)) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = -8;
          this.speeds[enemyIndex] = -spottingRange;
          this.timers[enemyIndex] = 0;
        } else if(this.ys[enemyIndex] - this.world.hero.mapY < -43 && this.world.checkCollision(3, 1, this.xs[enemyIndex], this.ys[enemyIndex]) < 3) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = 1;
          ++this.ys[enemyIndex];
          this.timers[enemyIndex] = 0;
        } else if(this.ys[enemyIndex] - this.world.hero.mapY > colliderY) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = -15;
          this.speeds[enemyIndex] = spottingRange >> 1;
          this.timers[enemyIndex] = 0;
        } else if(!this.world.hero.showEffect && !this.world.hero.exploding && this.collides((byte)0, this.xs[enemyIndex], this.ys[enemyIndex], attackRange, attackRange, 0, 0)) {
          this.timers[enemyIndex] = 0;
          // The lunge is twice the facing value, ±68, moving 8 or -9 pixels on the next step, and
          // it marks this slot as targetIndex.
          this.speeds[enemyIndex] = spottingRange << 1;
          this.targetIndex = enemyIndex;
          this.states[enemyIndex] = 2;
        }
      } else {
        // Kind 2 stops if the hero is behind it, leaps at pounceVelocity when within 55, and
        // otherwise enters state 2 to shoot.
        if(!this.facingLeft[enemyIndex] && this.world.hero.worldX < this.xs[enemyIndex] || this.facingLeft[enemyIndex] && this.world.hero.worldX > this.xs[enemyIndex]) {
          this.states[enemyIndex] = 6;
          return;
        }

        if(Math.abs(this.world.hero.worldX - this.xs[enemyIndex]) < 55) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = -10;
          this.speeds[enemyIndex] = pounceVelocity;
          this.timers[enemyIndex] = 0;
        } else {
          this.timers[enemyIndex] = 0;
          this.states[enemyIndex] = 2;
        }
      }

      return;
    // Kind 2 fires a type-2 bullet 28 pixels above ys on its 19th step here and walks on. Melee
    // kinds wait 4 steps, then hop backward at 33 if hero and enemy face opposite ways, or else
    // walk.
    case 2:
      this.frames[enemyIndex] = 10;
      ++this.timers[enemyIndex];
      if(this.types[enemyIndex] == 2) {
        if(this.timers[enemyIndex] > 18) {
          this.timers[enemyIndex] = 0;
          this.world.spawnBullet(2, this.xs[enemyIndex], this.ys[enemyIndex] - 28, this.facingLeft[enemyIndex], 0);
          this.states[enemyIndex] = 1;
        }

        return;
      }

      if(this.timers[enemyIndex] > 3) {
        this.targetIndex = -1;
        if(!this.world.hero.facingLeft && this.facingLeft[enemyIndex]) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = -10;
          this.speeds[enemyIndex] = 33;
        } else if(this.world.hero.facingLeft && !this.facingLeft[enemyIndex]) {
          this.states[enemyIndex] = 3;
          this.vSpeeds[enemyIndex] = -10;
          this.speeds[enemyIndex] = -33;
        } else {
          this.states[enemyIndex] = 1;
        }
      }
      break;
    case 3:
      // Frame 7 while rising or at the top (vSpeeds below 1) and 8 while descending; setting
      // falling arms the landing check for the next step.
      this.frames[enemyIndex] = this.vSpeeds[enemyIndex] < 1 ? 7 : 8;
      this.falling[enemyIndex] = true;
      break;
    case 4:
    default:
      break;
    // One fixed frame for all kinds; render draws row 13 by removing the kind's offset.
    case 5:
      this.frames[enemyIndex] = 13;
      this.states[enemyIndex] = 5;
      break;
    // Halving speed never takes a negative value past -1, so reaching zero relies on grounded
    // friction zeroing speeds within ±6. At zero an unengaged enemy goes idle; an engaged one
    // turns toward the hero and walks once timers exceeds limits >> 1.
    case 6:
      this.frames[enemyIndex] = 9;
      this.speeds[enemyIndex] >>= 1;
      if(this.speeds[enemyIndex] == 0) {
        if(!this.engaged[enemyIndex]) {
          this.states[enemyIndex] = 0;
          this.timers[enemyIndex] = 0;
          return;
        }

        if(this.xs[enemyIndex] > this.world.hero.worldX) {
          this.facingLeft[enemyIndex] = true;
        } else {
          this.facingLeft[enemyIndex] = false;
        }

        if(this.timers[enemyIndex] > this.limits[enemyIndex] >> 1) {
          this.timers[enemyIndex] = this.limits[enemyIndex] << 2;
          this.states[enemyIndex] = 1;
        } else {
          ++this.timers[enemyIndex];
        }
      }
    }

  }

  /**
   * The sign of launchSpeed picks the direction, and its size is held between 24 and 50 or set to
   * 60 for a hit beyond 50. That strong case adds 15 score and sets timers to 1 so render draws a
   * drift. A random 0 to 44 is added in the same direction: launchSpeed -30 stays -30 and gives a
   * speed of -30 to -74.
   */
  public final void launch(int enemyIndex, int launchSpeed) {
    int bonus = scoreValues[this.types[enemyIndex]];
    this.timers[enemyIndex] = 0;
    int launchVelocity;
    if(launchSpeed < 0) {
      this.world.spawnBullet(0, this.xs[enemyIndex] + 23, this.ys[enemyIndex] - 36, false, 0);
      this.facingLeft[enemyIndex] = false;
      if(launchSpeed < -50) {
        launchSpeed = -60;
        ++this.timers[enemyIndex];
        bonus += 15;
      } else if(launchSpeed > -24) {
        launchSpeed = -24;
      }

      launchVelocity = launchSpeed - (this.random.nextInt() >>> 1) % 45;
    } else {
      this.world.spawnBullet(0, this.xs[enemyIndex], this.ys[enemyIndex] - 36, true, 0);
      this.facingLeft[enemyIndex] = true;
      if(launchSpeed > 50) {
        launchSpeed = 60;
        ++this.timers[enemyIndex];
        bonus += 15;
      } else if(launchSpeed < 24) {
        launchSpeed = 24;
      }

      launchVelocity = launchSpeed + (this.random.nextInt() >>> 1) % 45;
    }

    this.world.hero.bonus += bonus;
    SoundManager.playSfx((byte)4);
    // A launched attacker is no longer the current target.
    if(this.targetIndex == enemyIndex) {
      this.targetIndex = -1;
    }

    this.speeds[enemyIndex] = launchVelocity;
    this.vSpeeds[enemyIndex] = -12;
    // State 5 with -12 sends it upward, past every collision check in updateEnemy.
    this.states[enemyIndex] = 5;
  }

  /**
   * Direction 0 tests the enemy box (x+4..x+23 by y-41..y-3, its edges moved by the offsets)
   * against the hero box (worldX+4..worldX+23 by mapY-41..mapY-3), and never reports a hit while
   * the hero is flashing. Directions 1 and 2 pass xOffsetMax or xOffsetMin to world.checkCollision
   * and count results above 2; direction 3 passes yOffsetMax and counts any nonzero result.
   * Example: enemy x 100 facing right with reach 83 spans 104..206, so it overlaps a hero at
   * worldX 150 spanning 154..173.
   */
  private final boolean collides(byte direction, int x, int y, int xOffsetMin, int xOffsetMax, int yOffsetMin, int yOffsetMax) {
    boolean collision = false;
    switch(direction) {
    case 0:
      if(!this.world.hero.flashing) {
        collision = true;
      }

      if(x + 4 + xOffsetMin > this.world.hero.worldX + 23 || this.world.hero.worldX + 4 > x + 23 + xOffsetMax || y - 41 + yOffsetMin > this.world.hero.mapY - 3 || this.world.hero.mapY - 41 > y - 3 + yOffsetMax) {
        collision = false;
      }
      break;
    case 1:
      if(this.world.checkCollision(0, xOffsetMax, x, y) > 2) {
        collision = true;
      }
      break;
    case 2:
      if(this.world.checkCollision(1, xOffsetMin, x, y) > 2) {
        collision = true;
      }
      break;
    case 3:
      if(this.world.checkCollision(3, yOffsetMax, x, y) != 0) {
        collision = true;
      }
    }

    return collision;
  }

  /**
   * The two scroll methods add up the world-to-screen shift that render and trySpawn add to enemy
   * positions.
   */
  public final void scrollHorizontally(int scrollAmount) {
    this.scrollX += scrollAmount;
  }

  public final void scrollVertically(int scrollAmount) {
    this.scrollY += scrollAmount;
  }

  /**
   * One pass over the slots from 4 down: despawn checks, update, then drawing. Screen positions
   * are taken before the update, so each enemy is drawn where it was before this step.
   */
  public final void render(Graphics g) {
    for(int i = 4; i > -1; --i) {
      if(this.active[i]) {
        // An enemy more than 264 pixels left or right of the hero, more than 264 above it or more
        // than 192 below it is freed, releasing the kind-2 mark. trySpawn is then asked for the
        // same kind near the hero, and the countdown may skip that request; the rest of this pass
        // still runs for the slot.
        if(this.xs[i] < this.world.hero.worldX - 264) {
          this.active[i] = false;
          if(this.types[i] == 2) {
            this.pouncing = false;
          }

          this.trySpawn(this.types[i], this.world.hero.worldX + 138, this.world.hero.mapY, true);
        } else if(this.xs[i] > this.world.hero.worldX + 264) {
          this.active[i] = false;
          if(this.types[i] == 2) {
            this.pouncing = false;
          }

          this.trySpawn(this.types[i], this.world.hero.worldX - 138, this.world.hero.mapY, true);
        } else if(this.ys[i] < this.world.hero.mapY - 264) {
          this.active[i] = false;
          if(this.types[i] == 2) {
            this.pouncing = false;
          }

          this.trySpawn(this.types[i], this.world.hero.worldX + 69, this.world.hero.mapY - 55, true);
        } else if(this.ys[i] > this.world.hero.mapY + 192) {
          this.active[i] = false;
          if(this.types[i] == 2) {
            this.pouncing = false;
          }

          this.trySpawn(this.types[i], this.world.hero.worldX - 69, this.world.hero.mapY - 55, true);
        }

        int screenX = this.xs[i] + this.scrollX;
        int screenY = this.ys[i] + this.scrollY;
        if(!this.world.finished) {
          this.updateEnemy(i);
        }

        // Only slots with -25 < screenX < 176 and 0 < screenY < 220 are drawn and can hit the
        // hero.
        if(screenX > -25 && screenX < 176 && screenY > 0 && screenY < 220) {
          int enemyType = this.types[i];
          int frameIdx = this.frames[i] + frameOffsets[enemyType];
          if(this.states[i] == 5) {
            frameIdx -= frameOffsets[enemyType];
          }

          int column;
          int flip;
          int reachMin;
          int reachMax;
          // Facing left uses x-offset column 3 and negates the last drawFrame argument; reachMin
          // and reachMax give the kind-1 strike reach.
          if(this.facingLeft[i]) {
            column = 3;
            flip = -1;
            reachMin = -14;
            reachMax = -11;
          } else {
            column = 1;
            flip = 1;
            reachMin = 18;
            reachMax = 21;
          }

          // Layers are drawn as hero arm sheet, then face or weapon, then body, and for kind 2 the
          // face on top of the body.
          this.world.hero.armLayer.drawFrame(g, frameData[frameIdx][0][0], screenX + frameData[frameIdx][column][0], screenY + frameData[frameIdx][2][0], flip * frameData[frameIdx][4][0]);
          if(this.states[i] != 5) {
            if(enemyType == 0) {
              // A kind-0 enemy that walks or stops without having seen the hero shows the fixed
              // groundOffsets face instead of the row's face.
              if(this.engaged[i] || this.states[i] != 1 && this.states[i] != 6) {
                this.faceLayer.drawFrame(g, frameData[frameIdx][0][1], screenX + frameData[frameIdx][column][1], screenY + frameData[frameIdx][2][1], flip * frameData[frameIdx][4][1]);
              } else {
                this.faceLayer.drawFrame(g, groundOffsets[0], screenX + groundOffsets[column], screenY + groundOffsets[2], flip * groundOffsets[4]);
              }
            } else if(enemyType == 1) {
              this.weaponLayer.drawFrame(g, frameData[frameIdx][0][1], screenX + frameData[frameIdx][column][1], screenY + frameData[frameIdx][2][1], flip * frameData[frameIdx][4][1]);
            }
          } else if(this.timers[i] > 0) {
            screenX += this.timers[i] << 1;
            screenY -= this.timers[i];
            this.timers[i] += 2;
          }

          this.bodyLayer.drawFrame(g, frameData[frameIdx][0][2], screenX + frameData[frameIdx][column][2], screenY + frameData[frameIdx][2][2], flip * frameData[frameIdx][4][2]);
          if(enemyType == 2 && this.states[i] != 5) {
            this.faceLayer.drawFrame(g, frameData[frameIdx][0][1], screenX + frameData[frameIdx][column][1], screenY + frameData[frameIdx][2][1], flip * frameData[frameIdx][4][1]);
          }

          // A melee attack kills the hero when its strike box overlaps the hero. Kind 0 draws an
          // effect and shifts both box edges 7 pixels toward its facing side, kind 1 uses reachMin
          // and reachMax, and both trim the vertical band.
          if(this.states[i] == 2 && !this.world.hero.exploding) {
            if(enemyType == 0) {
              this.world.hero.effectLayer.drawFrame(g, hitOffsets[0], screenX + hitOffsets[column], screenY + hitOffsets[2], flip);
              if(this.collides((byte)0, this.xs[i], this.ys[i], hitOffsets[column], hitOffsets[column], 14, -14)) {
                this.world.hero.die(this.facingLeft[i], true);
              }
            } else if(enemyType == 1) {
              if(this.collides((byte)0, this.xs[i], this.ys[i], reachMin, reachMax, 21, -14)) {
                this.world.hero.die(this.facingLeft[i], true);
              }
            }
          }
        } else if(this.states[i] == 5) {
          this.active[i] = false;
          if(this.types[i] == 2) {
            this.pouncing = false;
          }

          ++this.world.knockedOut;
        }
      }
    }

  }
}
