/*
 * Builds a short oak fence somewhere in a ring around the follower's anchor campfire, as a
 * contribution action for FollowerCampContributionGoal. tryExecute makes up to five tries. Each
 * try picks a ground point and a heading, rolls one of four shapes and sizes its segments. It then
 * lays the segments through tryPlaceFenceLine, which walks a line over the terrain and returns the
 * last fence position so the next segment can start beside it. Zig-zags go through
 * tryPlaceZigZagFence, which chains one-fence steps with random turns. Fences are written into the
 * world as each line is walked, so they stay even when a try is later judged a failure.
 */
package net.telvafen.hoyocraft.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Campfire contribution action for placing fences.
 * <p>
 * 篝火贡献行为：放置木栅栏。
 */
public class PlaceFenceContributionAction implements FollowerCampContributionGoal.ICampContributionAction {

    /**
     * Inclusive bounds of the random ring distance drawn in tryExecute, measured before the
     * offsets are truncated to whole blocks.
     */
    private static final int MIN_FENCE_DISTANCE_FROM_CAMPFIRE = 12; // 距离营火最小 12 block。
    private static final int MAX_FENCE_DISTANCE_FROM_CAMPFIRE = 24; // 距离营火最大 24 block。
    /**
     * Straight runs draw a length from 4 to 8 inclusive.
     */
    private static final int MIN_FENCE_LENGTH = 4;  // 直线最小长度。
    private static final int MAX_FENCE_LENGTH = 8;  // 直线最大长度。
    /**
     * Each L total is split into two sides of at least MIN_SINGLE_SEGMENT_LENGTH each, so the
     * smallest total of 4 gives exactly 2 and 2.
     */
    private static final int MIN_TOTAL_L_SHAPE_LENGTH = 4; // L 形总长度下限。
    private static final int MAX_TOTAL_L_SHAPE_LENGTH = 8; // L 形总长度上限。
    private static final int MIN_SINGLE_SEGMENT_LENGTH = 2; // L/U 形单边最小长度。
    /**
     * Two arms and a base of at least 2 each need 6 blocks, so every total from 7 to 12 leaves
     * room for each part.
     */
    private static final int MIN_TOTAL_U_SHAPE_LENGTH = 7;  // U 形总长度下限。
    private static final int MAX_TOTAL_U_SHAPE_LENGTH = 12; // U 形总长度上限。
    private static final int MIN_U_ARM_LENGTH = 2;          // U 形单臂最小长度。
    private static final int MIN_U_BASE_LENGTH = 2;         // U 形底部最小长度。
    /**
     * Also what tryPlaceFenceLine accepts as already placed: an existing oak fence counts toward a
     * line and is not set again.
     */
    private static final Block FENCE_BLOCK_TYPE = Blocks.OAK_FENCE; // 栅栏类型。

    private enum FenceShape {
        STRAIGHT,    // 直线形状
        L_SHAPE,     // L形拐角
        U_SHAPE,     // U形拐角
        ZIG_ZAG      // Z字形路径
    }

    /**
     * Used only by the zig-zag builder to stop the same side turn twice in a row; NONE marks that
     * no turn has been made yet.
     */
    private enum TurnType {
        NONE, LEFT, RIGHT, STRAIGHT // 转向类型：无、左、右、直行。
    }

    /**
     * Attempts to place fences.
     * <p>
     * 尝试放置栅栏。
     */
    @Override
    public boolean tryExecute(FollowerCampContributionGoal goal) {
        GenshinEntity follower = goal.follower;
        // Placement happens only on the server and only with an anchor campfire; otherwise the
        // action reports failure without trying.
        if (follower.level().isClientSide() || goal.getAnchorCampfirePos() == null) {
            return false;
        }

        // The client case returned above, so the level here is the server's ServerLevel.
        ServerLevel level = (ServerLevel) follower.level();
        BlockPos anchorCampfirePos = goal.getAnchorCampfirePos();
        RandomSource random = follower.getRandom();
        // Five independent tries; the first one that counts as a success plays a sound and returns
        // true.
        int attempts = 0;
        int maxAttempts = 5;

        while (attempts < maxAttempts) {
            attempts++;

            // 1. 选择放置栅栏的初始候选位置 (potentialStartPos)
            // 在以营火为中心，MIN_FENCE_DISTANCE_FROM_CAMPFIRE 到 MAX_FENCE_DISTANCE_FROM_CAMPFIRE 的环形区域内随机选择一个点。
            double angle = random.nextDouble() * 2 * Math.PI;
            // 距离在 MIN_FENCE_DISTANCE_FROM_CAMPFIRE 和 MAX_FENCE_DISTANCE_FROM_CAMPFIRE 之间。
            int distance = MIN_FENCE_DISTANCE_FROM_CAMPFIRE + random.nextInt(MAX_FENCE_DISTANCE_FROM_CAMPFIRE - MIN_FENCE_DISTANCE_FROM_CAMPFIRE + 1);
            // The int cast truncates toward zero, so the real distance can fall below the drawn
            // one: angle π/4 with distance 12 gives 8.49, cut to 8 on both axes, about 11.3 blocks
            // out.
            int xOffset = (int) (Math.cos(angle) * distance);
            int zOffset = (int) (Math.sin(angle) * distance);

            BlockPos potentialStartPointInRing = anchorCampfirePos.offset(xOffset, 0, zOffset);
            // Drops the point to the first open position above motion-blocking blocks other than
            // leaves, so the fence starts on the terrain and not on a tree canopy.
            BlockPos fenceLineStartPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, potentialStartPointInRing);

            // Heading of the first segment, and the starting heading of a zig-zag.
            Direction initialFenceDirection = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            FenceShape shapeToBuild;
            float randomVal = random.nextFloat();
            // Shape weights are 30% straight, 30% L, 25% U and 15% zig-zag; a roll of 0.7, for
            // example, builds a U.
            if (randomVal < 0.30f) shapeToBuild = FenceShape.STRAIGHT;
            else if (randomVal < 0.60f) shapeToBuild = FenceShape.L_SHAPE;
            else if (randomVal < 0.85f) shapeToBuild = FenceShape.U_SHAPE;
            else shapeToBuild = FenceShape.ZIG_ZAG;

            boolean successThisAttempt = false;

            if (shapeToBuild == FenceShape.ZIG_ZAG) {
                successThisAttempt = tryPlaceZigZagFence(level, fenceLineStartPos, initialFenceDirection, random, anchorCampfirePos);
            } else {
                // --- STRAIGHT, L_SHAPE, U_SHAPE Logic ---
                int firstSegmentLength = 0;
                int secondSegmentLength = 0;    // L形的第二段，U形的底部段
                int thirdSegmentLength = 0;     // U形的第二臂

                if (shapeToBuild == FenceShape.U_SHAPE) {
                    // Worked U split: a total of 7 draws a base of 2 or 3. With base 3 the arms
                    // share 4, giving 2 and 2. A total of 12 with base 2 leaves 10 for the arms,
                    // giving a first arm of 2 to 8 and a second arm of 8 to 2.
                    int totalUMaterial = MIN_TOTAL_U_SHAPE_LENGTH + random.nextInt(MAX_TOTAL_U_SHAPE_LENGTH - MIN_TOTAL_U_SHAPE_LENGTH + 1); // 7 to 12
                    if (totalUMaterial < MIN_U_ARM_LENGTH * 2 + MIN_U_BASE_LENGTH) //  at least 6
                        totalUMaterial = MIN_U_ARM_LENGTH * 2 + MIN_U_BASE_LENGTH; // ensure enough for 2 arms and 1 base, min is 6

                    // The base is drawn from 2 up to total − 4, which keeps at least 4 blocks for
                    // the two arms.
                    secondSegmentLength = MIN_U_ARM_LENGTH + random.nextInt(Math.max(1, totalUMaterial - (MIN_U_ARM_LENGTH * 2 + MIN_U_BASE_LENGTH) + 1)); // base length
                    secondSegmentLength = Math.min(secondSegmentLength, totalUMaterial - (MIN_U_ARM_LENGTH * 2)); // ensure arms can have min length

                    int remainingForArms = totalUMaterial - secondSegmentLength;
                    // The first arm is drawn from 2 up to remainingForArms − 2, so the arm that
                    // takes the rest also gets at least 2.
                    firstSegmentLength = MIN_U_ARM_LENGTH + random.nextInt(Math.max(1, remainingForArms - (MIN_U_ARM_LENGTH * 2) + 1));
                    firstSegmentLength = Math.min(firstSegmentLength, remainingForArms - MIN_U_ARM_LENGTH); // 确保第二臂也有最小长度
                    thirdSegmentLength = remainingForArms - firstSegmentLength;

                    // 再次确保第二臂长度有效
                    if (thirdSegmentLength < MIN_U_ARM_LENGTH) {
                        int diff = MIN_U_ARM_LENGTH - thirdSegmentLength;
                        firstSegmentLength -= diff; // 从第一臂减去，给第二臂增加长度
                        thirdSegmentLength = MIN_U_ARM_LENGTH;
                        if (firstSegmentLength < MIN_U_ARM_LENGTH) { // 如果第一臂因此变得过短
                            continue; // 放弃，尝试下一个生成方案
                        }
                    }

                } else if (shapeToBuild == FenceShape.L_SHAPE) {
                    // --- L形长度计算 ---
                    // 1. 随机决定 L 形总用料
                    int totalLMaterial = MIN_TOTAL_L_SHAPE_LENGTH + random.nextInt(MAX_TOTAL_L_SHAPE_LENGTH - MIN_TOTAL_L_SHAPE_LENGTH + 1); // 在 4..8 之间
                    // 更保守的保护（不允许过短）
                    if (totalLMaterial < MIN_TOTAL_L_SHAPE_LENGTH) totalLMaterial = MIN_TOTAL_L_SHAPE_LENGTH; // ensure minimum total

                    // 2. 随机分配总用料给两边，但确保每边至少是 MIN_SINGLE_SEGMENT_LENGTH
                    firstSegmentLength = MIN_SINGLE_SEGMENT_LENGTH + random.nextInt(Math.max(1, totalLMaterial - (MIN_SINGLE_SEGMENT_LENGTH * 2) + 1));
                    // Worked L split: a total of 4 gives sides of 2 and 2; a total of 8 gives a
                    // first side of 2 to 6 and a second side of 6 to 2.
                    secondSegmentLength = totalLMaterial - firstSegmentLength;

                } else { // Straight fence
                    // max(1, …) here is always 5, so the length is 4 to 8.
                    firstSegmentLength = MIN_FENCE_LENGTH + random.nextInt(Math.max(1, MAX_FENCE_LENGTH - MIN_FENCE_LENGTH + 1));
                }

                // With no connection the first segment must place at least two fences and keeps
                // the near-campfire check; a null result fails this try, but any fences it laid
                // remain.
                BlockPos endOfFirstSegment = tryPlaceFenceLine(level, fenceLineStartPos, initialFenceDirection, firstSegmentLength, FENCE_BLOCK_TYPE, anchorCampfirePos, null);

                if (endOfFirstSegment != null) {
                    if (shapeToBuild == FenceShape.STRAIGHT) {
                        successThisAttempt = true;

                    } else if (shapeToBuild == FenceShape.L_SHAPE) {
                        Direction dirCw = initialFenceDirection.getClockWise();
                        Direction dirCcw = initialFenceDirection.getCounterClockWise();
                        BlockPos testPointCw = endOfFirstSegment.relative(dirCw, MIN_SINGLE_SEGMENT_LENGTH);
                        BlockPos testPointCcw = endOfFirstSegment.relative(dirCcw, MIN_SINGLE_SEGMENT_LENGTH);
                        // Turns toward whichever side's point two blocks past the arm end is
                        // nearer the campfire, with ties going clockwise. For an arm heading east
                        // with the campfire to the north, clockwise is south and counterclockwise
                        // is north, so the turn is counterclockwise.
                        Direction firstTurnDirection = testPointCw.distSqr(anchorCampfirePos) <= testPointCcw.distSqr(anchorCampfirePos) ? dirCw : dirCcw;

                        // L形连接点也需要处理Y轴：第二段起点偏移一格并对齐地面
                        BlockPos startOfSecondSegCandidate = endOfFirstSegment.relative(firstTurnDirection, 1);
                        // The second side starts one block sideways from the last fence, at that
                        // column's ground height.
                        BlockPos groundStartOfSecondSeg = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, startOfSecondSegCandidate);

                        // 检查Y轴跳变是否过大 (超过1格)
                        if (Math.abs(groundStartOfSecondSeg.getY() - endOfFirstSegment.getY()) <= 1) {
                            // 放置第二段，与第一段相连
                            BlockPos endOfL = tryPlaceFenceLine(level, groundStartOfSecondSeg, firstTurnDirection, secondSegmentLength, FENCE_BLOCK_TYPE, anchorCampfirePos, endOfFirstSegment);
                            // Passing the first arm's end as the connection lowers the requirement
                            // to one fence and lifts the near-campfire check; if nothing is placed
                            // the try fails although the first arm stays.
                            successThisAttempt = (endOfL != null);
                        } else {
                            // Y轴跳变太大时只保留第一段
                            successThisAttempt = true;
                        }
                    } else if (shapeToBuild == FenceShape.U_SHAPE) {
                        Direction dirCw = initialFenceDirection.getClockWise();
                        Direction dirCcw = initialFenceDirection.getCounterClockWise();
                        BlockPos testPointCw = endOfFirstSegment.relative(dirCw, MIN_SINGLE_SEGMENT_LENGTH);
                        BlockPos testPointCcw = endOfFirstSegment.relative(dirCcw, MIN_SINGLE_SEGMENT_LENGTH);
                        // Same turn rule as the L, so the base runs toward the campfire side of
                        // the first arm.
                        Direction firstTurnDirection = testPointCw.distSqr(anchorCampfirePos) <= testPointCcw.distSqr(anchorCampfirePos) ? dirCw : dirCcw;

                        BlockPos startOfSecondSegCandidate = endOfFirstSegment.relative(firstTurnDirection, 1);
                        BlockPos groundStartOfSecondSeg = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, startOfSecondSegCandidate);

                        if (Math.abs(groundStartOfSecondSeg.getY() - endOfFirstSegment.getY()) <= 1) {
                            // The base connects to the first arm, so one fence is enough for it to
                            // count.
                            BlockPos endOfSecondSegment = tryPlaceFenceLine(level, groundStartOfSecondSeg, firstTurnDirection, secondSegmentLength, FENCE_BLOCK_TYPE, anchorCampfirePos, endOfFirstSegment);
                            if (endOfSecondSegment != null) {
                                // The third arm runs back opposite the first, starting one block
                                // past the end of the base, so the two arms stand side by side.
                                Direction thirdArmDirection = initialFenceDirection.getOpposite(); // 第三段与第一段方向相反
                                BlockPos startOfThirdSegCandidate = endOfSecondSegment.relative(thirdArmDirection, 1);
                                BlockPos groundStartOfThirdSeg = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, startOfThirdSegCandidate);

                                // The third arm is laid only if its start is within one block of
                                // the base end's height; a larger step keeps the arm and base as
                                // the result.
                                if(Math.abs(groundStartOfThirdSeg.getY() - endOfSecondSegment.getY()) <= 1) {
                                    BlockPos endOfU = tryPlaceFenceLine(level, groundStartOfThirdSeg, thirdArmDirection, thirdSegmentLength, FENCE_BLOCK_TYPE, anchorCampfirePos, endOfSecondSegment);
                                    // A third arm that places nothing fails the whole try, so the
                                    // loop picks a new spot while the arm and base already placed
                                    // stay in the world.
                                    successThisAttempt = (endOfU != null);
                                } else {
                                    successThisAttempt = true;
                                }
                            } else {
                                // A base that places nothing still counts as success, leaving the
                                // first arm alone.
                                successThisAttempt = true;
                            }
                        } else {
                            // A corner step of more than one block keeps just the first arm and
                            // counts as success.
                            successThisAttempt = true;
                        }
                    }
                }
            }

            if (successThisAttempt) {
                // The sound plays at the first segment's start with pitch 1.0 to 1.2; with no
                // player argument every nearby player hears it.
                level.playSound(null, fenceLineStartPos, SoundEvents.FENCE_GATE_CLOSE, SoundSource.BLOCKS, 0.8F, 1.0F + random.nextFloat() * 0.2F);
                return true;
            }
        }
        // Every one of the five tries failed.
        return false;
    }


    /**
     * Tries to place a sequence of fence blocks in a specific direction.
     * <p>
     * 尝试在特定方向放置一串栅栏。
     */
    @Nullable
    private BlockPos tryPlaceFenceLine(ServerLevel level, BlockPos lineStartGroundPos, Direction direction, int length, Block fenceBlock, BlockPos campCenter, @Nullable BlockPos segmentToConnectTo) {
        // The condition reduces to length < 1, so any non-positive length returns null.
        if (length < 2 && (length <=0 || segmentToConnectTo == null) && length < 1 ) return null; // Nothing to place

        int fencesPlacedCount = 0;
        BlockPos lastSuccessfullyPlacedPos = null;
        // One block behind the start at the start's height; when the walk has skipped columns
        // before placing anything, the next fence is compared in height against the start.
        BlockPos previousFenceActualPos = lineStartGroundPos.relative(direction.getOpposite(), 1); // Virtual start for Y check logic

        // Each step targets the column i blocks along the heading, and the heightmap supplies its
        // Y, so the line follows the terrain up and down.
        for (int i = 0; i < length; i++) {
            // 计算当前尝试放置栅栏的抽象位置
            BlockPos currentTargetAbstractPos = lineStartGroundPos.relative(direction, i);

            // 关键：获取该抽象 X,Z 位置上，当前世界中的实际地面高度位置
            BlockPos currentPlacementActualPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, currentTargetAbstractPos);

            // 冲突检查：前两格不要太靠近营火，除非我们正在尝试连接现有结构
            if (currentPlacementActualPos.distManhattan(campCenter) < 5 && i < 2 && segmentToConnectTo == null) { // 如果 segmentToConnectTo != null, 此限制取消
                if (fencesPlacedCount >= 2) break; else return lastSuccessfullyPlacedPos;
            }

            BlockPos agentGroundPos = currentPlacementActualPos; // Fence is placed here, on top of the ground block below
            BlockState blockBelowState = level.getBlockState(agentGroundPos.below());

            // The three block checks share one rule. With two or more fences placed, the line ends
            // there and is kept. At i = 0 the whole line returns null. Otherwise the column is
            // skipped, leaving a gap, and the walk goes on.
            if (!blockBelowState.isFaceSturdy(level, agentGroundPos.below(), Direction.UP)) { // Check if solid
                // Ground is not solid at currentPlacementActualPos.below()
                if (fencesPlacedCount >= 2) break; else if (i == 0 && fencesPlacedCount == 0) return null;
                continue;
            }

            BlockState currentBlockState = level.getBlockState(agentGroundPos);
            // The fence position must be air, replaceable, a snow layer, or already this fence.
            if (!(currentBlockState.isAir() || currentBlockState.canBeReplaced() || currentBlockState.is(Blocks.SNOW) || currentBlockState.is(fenceBlock))) {
                // Block AT fence placement position is an obstruction
                if (fencesPlacedCount >= 2) break; else if (i == 0 && fencesPlacedCount == 0) return null;
                continue;
            }
            // The space above must be empty or already this fence.
            if (!level.isEmptyBlock(agentGroundPos.above()) && !level.getBlockState(agentGroundPos.above()).is(fenceBlock)) {
                // Block above fence placement position is an obstruction
                if (fencesPlacedCount >= 2) break; else if (i == 0 && fencesPlacedCount == 0) return null;
                continue;
            }

            // 检查与前一个栅栏的Y轴关系
            if (fencesPlacedCount > 0 || (i > 0 && previousFenceActualPos != null)) {
                // A height step of more than one ends the line instead of skipping the column: a
                // previous fence at Y 64 and a target at Y 66 stops the walk, keeping what was
                // placed.
                int yDiff = Math.abs(currentPlacementActualPos.getY() - previousFenceActualPos.getY());
                if (yDiff > 1) { // Max 1 block Y difference between fences
                    break; // Stop placing this segment if Y difference is too large
                }
            }

            // An existing fence is left as it is but still counted; flag 3 notifies neighbours and
            // sends the change to clients, so the fences connect and show at once.
            if (!level.getBlockState(currentPlacementActualPos).is(fenceBlock)) {
                level.setBlock(currentPlacementActualPos, fenceBlock.defaultBlockState(), 3);
            }
            fencesPlacedCount++;
            lastSuccessfullyPlacedPos = currentPlacementActualPos; // Store the actual ground position of the fence
            previousFenceActualPos = currentPlacementActualPos; // Update previous fence's actual ground position
        }

        // The result is the last fence placed, not the last column tried: a length of 4 with the
        // third column blocked after two fences breaks and returns the second fence.
        int requiredMin = (segmentToConnectTo != null) ? 1 : MIN_SINGLE_SEGMENT_LENGTH; // Connected segment needs at least 1, a new line needs 2
        if (fencesPlacedCount >= requiredMin) return lastSuccessfullyPlacedPos;

        return null;
    }


    /**
     * Lays 3 to 5 single-fence steps from the start, turning at random between steps, and succeeds
     * once at least two fences stand.
     */
    private boolean tryPlaceZigZagFence(ServerLevel level, BlockPos initialStartPos, Direction initialDirection, RandomSource random, BlockPos campCenter) {
        int maxSegmentsToPlace = 3 + random.nextInt(3); // 3-5 段之字形
        int segmentLength = 1; // 之字形每段长度
        int minSuccessfulSegments = 2; // 至少成功放置2段才算成功

        // 起点对齐到地面高度
        BlockPos currentSegmentEndPos = initialStartPos;
        // The start is aligned to ground height again, so this method also works on a start that
        // is not already on the terrain.
        currentSegmentEndPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, currentSegmentEndPos);

        Direction currentDirection = initialDirection;
        TurnType lastActualTurn = TurnType.NONE;
        int segmentsSuccessfullyPlaced = 0;

        for (int i = 0; i < maxSegmentsToPlace; i++) {
            // Every segment, the first included, is one fence of a connected line, so each passes
            // its start as the connection.
            BlockPos segmentPlacedPos = tryPlaceFenceLine(level, currentSegmentEndPos, currentDirection, segmentLength, FENCE_BLOCK_TYPE, campCenter, currentSegmentEndPos);


            if (segmentPlacedPos == null) { // 当前段落放置失败
                // A first step that fails makes the whole zig-zag fail, so tryExecute moves on to
                // its next try.
                if (i == 0) return false; // 第一段就失败了，尝试下一个主点
                break; // 结束之字形生成，使用已成功放置的部分
            }

            segmentsSuccessfullyPlaced++;
            BlockPos previousSegmentEndForYCheck = currentSegmentEndPos; // Start position of this segment
            currentSegmentEndPos = segmentPlacedPos; // This is the actual end of the fence line placed

            // The last planned step ends the chain before another turn is chosen.
            if (i == maxSegmentsToPlace - 1) { // 已放置所有计划段落
                break;
            }

            // 决定下一段的朝向变化
            List<TurnType> availableNextTurns = new ArrayList<>();
            // The same side turn is never repeated directly. After LEFT the choices are RIGHT or
            // STRAIGHT, half each. After NONE or STRAIGHT, all three are a third each, so the list
            // always holds at least two entries.
            if (lastActualTurn != TurnType.LEFT) availableNextTurns.add(TurnType.LEFT);
            if (lastActualTurn != TurnType.RIGHT) availableNextTurns.add(TurnType.RIGHT);
            availableNextTurns.add(TurnType.STRAIGHT); // 总是可以尝试直行

            if(availableNextTurns.isEmpty()) break; // 没有可选转向时停止

            TurnType chosenTurn = availableNextTurns.get(random.nextInt(availableNextTurns.size()));

            Direction nextDirectionCandidate = currentDirection;
            if (chosenTurn == TurnType.LEFT) {
                nextDirectionCandidate = currentDirection.getCounterClockWise();
                lastActualTurn = TurnType.LEFT;
            } else if (chosenTurn == TurnType.RIGHT) {
                nextDirectionCandidate = currentDirection.getClockWise();
                lastActualTurn = TurnType.RIGHT;
            } else { // 直行
                lastActualTurn = TurnType.STRAIGHT;
            }
            currentDirection = nextDirectionCandidate; // 方向确定

            // Check whether the start of the next segment is within 1 block of the current end in Y.
            BlockPos nextPotentialStartPos = currentSegmentEndPos.relative(currentDirection);
            // The next step is one block along the new heading from the last fence, at that
            // column's ground height.
            BlockPos nextSegmentGroundStartPos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nextPotentialStartPos);

            // A rise or drop of more than one block ends the chain there, keeping the fences
            // already placed.
            if (Math.abs(nextSegmentGroundStartPos.getY() - currentSegmentEndPos.getY()) > 1) {
                // Making the turn would result in too high a Y jump.
                break; // Stop generating more segments for this Zig-Zag.
            }
            currentSegmentEndPos = nextSegmentGroundStartPos; // Start next segment from ground-corrected position
        }

        // For example, a plan of 4 steps that stops at a two-block rise after 2 fences still
        // succeeds.
        return segmentsSuccessfullyPlaced >= minSuccessfulSegments;
    }
}
