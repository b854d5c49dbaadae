/*
 * Holds a client-side static copy of invasion status: active and total portal counts pushed in
 * through setters, plus per-portal-index animation start times taken from the level's game time.
 * Trigger methods store the current game time, and the query methods compare it against fixed
 * windows: 10 ticks for the intro and 12 for spawn and wave-clear. setPortalsEverSpawned compares
 * a cumulative count with the last one seen and starts an intro for each new index. Ending an
 * invasion through setInvasionActive wipes all maps and counts. With no client level loaded,
 * triggers store nothing and the in-animation checks return false.
 */
package net.telvafen.hoyocraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public class ClientInvasionState {
        private static boolean invasionActive = false;
        private static int activePortals = 0;
        private static int totalPortals = 0;
        private static int clientKnownPortalsSpawned = 0;

        private static final int INTRO_FRAME_DURATION_TICKS = 2;
        private static final int INTRO_TOTAL_ANIMATION_FRAMES = 5;

        private static final int PORTAL_SPAWN_ANIM_DURATION_TICKS = 12;
        private static final int PORTAL_WAVECLEAR_ANIM_DURATION_TICKS = 12;

        /**
         * Each map holds, per portal index, the game time at which that animation started; the
         * start-time getters report -1 when an index has no entry.
         */
        private static final Map<Integer, Long> portalSpawnAnimTimes = new ConcurrentHashMap<>();
        private static final Map<Integer, Long> waveClearPulseTimes = new ConcurrentHashMap<>();
        private static final Map<Integer, Long> portalIntroAnimTimes = new ConcurrentHashMap<>();

        public static boolean isInvasionActive() {
            return invasionActive;
        }

        public static void setInvasionActive(boolean active) {
            // Acts only on a change of state. Ending an invasion wipes every animation time and
            // count, while starting one resets nothing, so values set beforehand are kept.
            if (invasionActive != active) { // 仅当状态改变时触发
                invasionActive = active;
                if (!active) {
                    // 当入侵结束时清空动画状态
                    portalSpawnAnimTimes.clear();
                    waveClearPulseTimes.clear();
                    portalIntroAnimTimes.clear();
                    clientKnownPortalsSpawned = 0; // 也重置客户端知道的已生成传送门数量
                    activePortals = 0; // 重置其他状态
                    totalPortals = 0;
                }
            }
        }

        /**
         * 设置当前活动的传送门数量。
         * 此方法只用于同步，不驱动动画。
         * 动画由 setPortalsEverSpawned 控制。
         */
        public static void setActivePortals(int newActivePortals) {
            activePortals = newActivePortals;
        }

        /**
         * 设置服务器累计生成的传送门总数。
         * 此方法触发新传送门的入场动画。
         * 当 newPortalsEverSpawned 大于 clientKnownPortalsSpawned 时，说明有新传送门生成。
         */
        public static void setPortalsEverSpawned(int newPortalsEverSpawned) {
            Minecraft mc = Minecraft.getInstance();
            // With no level loaded it returns before recording the count, so a later call compares
            // against the older value and animates every index in between.
            if (mc.level == null) return;

            // Example: with 3 known and 5 new, intro times start for indexes 3 and 4. A lower
            // value starts nothing but lowers the known count, and a later rise skips any index
            // that still holds an entry.
            if (newPortalsEverSpawned > clientKnownPortalsSpawned) {
                // 对所有新生成的传送门触发入场动画
                for (int i = clientKnownPortalsSpawned; i < newPortalsEverSpawned; i++) {
                    if (!portalIntroAnimTimes.containsKey(i)) { // 避免重复触发
                        portalIntroAnimTimes.put(i, mc.level.getGameTime());
                    }
                }
            }
            clientKnownPortalsSpawned = newPortalsEverSpawned; // 更新客户端已知的总数
        }

        public static int getPortalsEverSpawned() {
            return clientKnownPortalsSpawned;
        }

        /**
         * Unlike the spawn and pulse checks, an expired intro entry is kept, which stops
         * setPortalsEverSpawned from starting it again; entries are removed only when an invasion
         * ends.
         */
        public static boolean isPortalInIntroAnim(int portalIndex) {
            Long startTime = portalIntroAnimTimes.get(portalIndex);
            if (startTime == null) return false;

            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return false;

            // 入场动画持续 10 tick
            return (mc.level.getGameTime() - startTime) < 10L;
        }

        public static long getPortalIntroAnimStartTime(int portalIndex) {
            return portalIntroAnimTimes.getOrDefault(portalIndex, -1L);
        }

        public static void setTotalPortals(int newTotalPortals) {
            totalPortals = newTotalPortals;
        }

        public static int getActivePortals() {
            return activePortals;
        }

        public static int getTotalPortals() {
            return totalPortals;
        }

        /**
         * Triggering an index again overwrites its start time and restarts the 12-tick window;
         * with no level, nothing is stored.
         */
        public static void triggerPortalSpawnAnim(int portalIndex) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                portalSpawnAnimTimes.put(portalIndex, mc.level.getGameTime());
            }
        }

        public static boolean isPortalInSpawnAnim(int portalIndex) {
            Long startTime = portalSpawnAnimTimes.get(portalIndex);
            if (startTime == null) return false;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return false;
            // Example: triggered at game time 1000, this is true through 1011; at 1012 the entry
            // is removed and false is returned.
            if (mc.level.getGameTime() - startTime < PORTAL_SPAWN_ANIM_DURATION_TICKS) {
                return true;
            } else {
                portalSpawnAnimTimes.remove(portalIndex);
                return false;
            }
        }

        /**
         * Returns -1 when the index was never triggered, or after an expired check has removed its
         * entry.
         */
        public static long getPortalSpawnAnimStartTime(int portalIndex) {
            return portalSpawnAnimTimes.getOrDefault(portalIndex, -1L);
        }

        public static void triggerWaveClearPulse(int portalIndex) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                waveClearPulseTimes.put(portalIndex, mc.level.getGameTime());
            }
        }

        public static long getLastWaveClearPulseTime(int portalIndex) {
            return waveClearPulseTimes.getOrDefault(portalIndex, -1L);
        }

        /**
         * Uses the same 12-tick window logic as the spawn check and drops the entry once it has
         * passed, after which getLastWaveClearPulseTime reports -1.
         */
        public static boolean isWaveClearPulseActive(int portalIndex) {
            Long startTime = waveClearPulseTimes.get(portalIndex);
            if (startTime == null) return false;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return false;
            if (mc.level.getGameTime() - startTime < PORTAL_WAVECLEAR_ANIM_DURATION_TICKS) {
                return true;
            } else {
                waveClearPulseTimes.remove(portalIndex);
                return false;
            }
        }
}
