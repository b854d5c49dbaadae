/*
 * Spawns a random group of follower entities around a leader that has just spawned naturally or
 * during chunk generation. Group settings are kept in a static map keyed by the leader's entity
 * type, and registerGroupSpawnConfig fills that map beforehand. For each follower,
 * spawnFollowerGroup picks a type by weight, creates the entity, and searches for a surface
 * position within the configured radius that passes the ground, leaf, clearance and light checks.
 * Any step that fails skips that follower only, so fewer followers than planned may appear.
 */
package net.telvafen.hoyocraft.entity.spawn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.telvafen.hoyocraft.entity.core.GenshinEntity;
import net.telvafen.hoyocraft.entity.core.HoyoEntity;

public class GenshinEntityGroupSpawner {
    
    // 实体组生成配置映射
    private static final Map<EntityType<? extends GenshinEntity>, GroupSpawnConfig> GROUP_CONFIGS = new HashMap<>();
    
    /**
     * 注册实体组生成配置
     */
    public static void registerGroupSpawnConfig(EntityType<? extends GenshinEntity> leaderType, GroupSpawnConfig config) {
        // Registering the same leader type again replaces its earlier config.
        System.out.println("GenshinEntityGroupSpawner: ATTEMPTING to register config for " + leaderType.getDescriptionId());
        System.out.println("GenshinEntityGroupSpawner: Config details: " + config);
        System.out.println("GenshinEntityGroupSpawner: Config has follower types: " + config.hasFollowerTypes());
        
        // A config without follower types is only logged and never stored, so such a leader later
        // finds no config and spawns no group.
        if (config.hasFollowerTypes()) {
            GROUP_CONFIGS.put(leaderType, config);
            System.out.println("GenshinEntityGroupSpawner: ✅ SUCCESSFULLY registered group config for " + leaderType.getDescriptionId() + " -> " + config);
            System.out.println("GenshinEntityGroupSpawner: Total registered configs: " + GROUP_CONFIGS.size());
        } else {
            System.out.println("GenshinEntityGroupSpawner: ❌ WARNING - Config for " + leaderType.getDescriptionId() + " has no valid follower types!");
        }
    }
    
    /**
     * 为领导者实体生成跟随者群组
     * 
     * @param leader 领导者实体
     * @param level 服务器世界
     * @param spawnType 生成类型
     */
    public static void spawnFollowerGroup(GenshinEntity leader, ServerLevel level, MobSpawnType spawnType) {
        // Any other spawn type returns before the config lookup, so a leader created that way
        // spawns alone.
        System.out.println("GenshinEntityGroupSpawner.spawnFollowerGroup: CALLED for " + leader.getType().getDescriptionId() + " with spawnType=" + spawnType);
        
        // 只在自然生成和区块生成时创建跟随者群组，避免在命令生成等情况下创建
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
            System.out.println("GenshinEntityGroupSpawner: Skipping follower spawn (not natural spawning, spawnType=" + spawnType + ")");
            return;
        }
        
        // 查找对应的组生成配置
        System.out.println("GenshinEntityGroupSpawner: Looking for config for entity type: " + leader.getType().getDescriptionId());
        System.out.println("GenshinEntityGroupSpawner: Available configs: " + GROUP_CONFIGS.keySet().stream().map(EntityType::getDescriptionId).toList());
        
        // The lookup uses the leader's exact runtime entity type, so a config registered for
        // another type does not apply.
        GroupSpawnConfig config = GROUP_CONFIGS.get(leader.getType());
        if (config == null) {
            System.out.println("GenshinEntityGroupSpawner: No group config found for " + leader.getType().getDescriptionId());
            return;
        }
        
        System.out.println("GenshinEntityGroupSpawner: Found config for " + leader.getType().getDescriptionId() + " -> " + config);
        
        RandomSource random = level.getRandom();
        BlockPos leaderPos = leader.blockPosition();
        
        // 计算要生成的跟随者数量
        int followerCount = config.getMinFollowers() + random.nextInt(config.getMaxFollowers() - config.getMinFollowers() + 1);
        // The count is drawn uniformly from min to max inclusive: with min 2 and max 4, nextInt(3)
        // yields 0 to 2, giving 2 to 4 followers.
        System.out.println("GenshinEntityGroupSpawner: Spawning " + followerCount + " followers around leader at " + leaderPos);
        
        // Only followers that the level actually accepts are collected, and the list is used only
        // for the final summary count.
        List<GenshinEntity> spawnedFollowers = new ArrayList<>();
        
        // 生成跟随者
        for (int i = 0; i < followerCount; i++) {
            // 根据权重随机选择跟随者类型
            EntityType<? extends GenshinEntity> selectedType = selectRandomFollowerType(config, random);
            if (selectedType == null) {
                System.out.println("GenshinEntityGroupSpawner: Failed to select follower type for spawn " + i);
                continue;
            }
            
            // 创建跟随者实体
            GenshinEntity follower = createFollowerEntity(selectedType, level);
            // A null here covers both a create call that returned null and one that threw, which
            // createFollowerEntity turns into null.
            if (follower == null) {
                System.out.println("GenshinEntityGroupSpawner: Failed to create follower of type " + selectedType.getDescriptionId());
                continue;
            }
            
            // 寻找有效的生成位置
            BlockPos spawnPos = findValidSpawnPosition(level, leaderPos, config, random);
            if (spawnPos == null) {
                System.out.println("GenshinEntityGroupSpawner: Could not find valid spawn position for follower " + i);
                continue;
            }
            
            // 设置跟随者位置
            follower.setPos(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5);
            // The x and z offsets of 0.5 place the follower at the centre of the chosen block
            // column, at the surface height found for it.
            follower.setLeader(false); // 确保不是领导者
            
            // 添加到世界
            if (level.addFreshEntity(follower)) {
                spawnedFollowers.add(follower);
                System.out.println("GenshinEntityGroupSpawner: Successfully spawned " + selectedType.getDescriptionId() + " follower at " + spawnPos);
            } else {
                System.out.println("GenshinEntityGroupSpawner: Failed to add follower to world");
            }
        }
        
        System.out.println("GenshinEntityGroupSpawner: Successfully spawned " + spawnedFollowers.size() + " out of " + followerCount + " intended followers for " + leader.getType().getDescriptionId());
    }
    
    /**
     * 根据权重随机选择跟随者类型
     */
    private static EntityType<? extends GenshinEntity> selectRandomFollowerType(GroupSpawnConfig config, RandomSource random) {
        List<GroupSpawnConfig.FollowerSpawnEntry> followerTypes = config.getFollowerTypes();
        int totalWeight = config.getTotalWeight();
        
        if (totalWeight <= 0) {
            return null;
        }
        
        // The loop walks the cumulative weights: with weights 3 and 1 and a total of 4, draws 0 to
        // 2 pick the first type and a draw of 3 picks the second.
        int randomValue = random.nextInt(totalWeight);
        int currentWeight = 0;
        
        for (GroupSpawnConfig.FollowerSpawnEntry entry : followerTypes) {
            currentWeight += entry.getWeight();
            if (randomValue < currentWeight) {
                return entry.getEntityType();
            }
        }
        
        // 如果没有选中任何类型，返回第一个
        return followerTypes.get(0).getEntityType();
    }
    
    /**
     * 创建跟随者实体
     */
    private static GenshinEntity createFollowerEntity(EntityType<? extends GenshinEntity> entityType, ServerLevel level) {
        try {
            // Any exception from creation is logged and turned into null, so one bad type does not
            // stop the rest of the group.
            return entityType.create(level);
        } catch (Exception e) {
            System.out.println("GenshinEntityGroupSpawner: Error creating follower entity: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 寻找有效的跟随者生成位置
     */
    private static BlockPos findValidSpawnPosition(ServerLevel level, BlockPos leaderPos, GroupSpawnConfig config, RandomSource random) {
        // Each attempt picks x and z offsets from -radius to radius inclusive; with radius 5,
        // nextInt(11) minus 5 gives -5 to 5. After getMaxSpawnAttempts() failures, the method
        // returns null.
        for (int attempt = 0; attempt < config.getMaxSpawnAttempts(); attempt++) {
            // 在半径范围内随机选择位置
            int offsetX = random.nextInt(config.getSpawnRadius() * 2 + 1) - config.getSpawnRadius();
            int offsetZ = random.nextInt(config.getSpawnRadius() * 2 + 1) - config.getSpawnRadius();
            
            BlockPos testPos = leaderPos.offset(offsetX, 0, offsetZ);
            
            // 寻找地面高度
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, testPos.getX(), testPos.getZ());
            // The heightmap height is the first position above the highest motion-blocking block
            // that is not leaves, so the test starts at the surface and not at the leader's y.
            testPos = new BlockPos(testPos.getX(), surfaceY, testPos.getZ());
            
            if (isValidSpawnPosition(level, testPos, config)) {
                return testPos;
            }
        }
        
        return null;
    }
    
    /**
     * 检查位置是否有效
     */
    private static boolean isValidSpawnPosition(ServerLevel level, BlockPos pos, GroupSpawnConfig config) {
        // 检查是否需要固体地面
        if (config.isRequireSolidGround() && !HoyoEntity.hasSolidGround(level, pos)) {
            return false;
        }
        
        // 检查是否避开树叶
        if (config.isAvoidLeaves() && HoyoEntity.isOnLeaves(level, pos)) {
            return false;
        }
        
        // 检查生成位置和上方位置是否为空气或可替换方块
        BlockState spawnBlock = level.getBlockState(pos);
        // Both the spawn block and the one above it must be air or replaceable, giving two blocks
        // of vertical clearance.
        if (!spawnBlock.isAir() && !spawnBlock.canBeReplaced()) {
            return false;
        }
        
        BlockState blockAbove = level.getBlockState(pos.above());
        if (!blockAbove.isAir() && !blockAbove.canBeReplaced()) {
            return false;
        }
        
        // 检查光照等级
        if (HoyoEntity.getLightLevel(level, pos) < config.getMinimumLightLevel()) {
            // Ground and leaf checks run only when the config asks for them, but the light check
            // always runs against the config's minimum.
            return false;
        }
        
        return true;
    }
    
    /**
     * 获取所有已注册的组生成配置
     */
    public static Map<EntityType<? extends GenshinEntity>, GroupSpawnConfig> getRegisteredConfigs() {
        // Returns a new map with the same entries, so callers can change it without affecting
        // registration, though the config objects themselves are shared.
        return new HashMap<>(GROUP_CONFIGS);
    }
    
    /**
     * 检查是否为某个实体类型注册了组生成配置
     */
    public static boolean hasGroupConfig(EntityType<? extends GenshinEntity> entityType) {
        return GROUP_CONFIGS.containsKey(entityType);
    }
}
