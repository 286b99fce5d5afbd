// Stand-in for the Paper API: entity events; see README.
package org.bukkit.event.entity

import org.bukkit.block.Block
import org.bukkit.entity.*
import org.bukkit.event.*

abstract class CancellableEvent : Event(), Cancellable {
    override var isCancelled = false
}

class ProjectileHitEvent(val entity: Projectile, val hitEntity: Entity?, val hitBlock: Block?) : CancellableEvent()

class CreatureSpawnEvent(val entity: LivingEntity, val spawnReason: SpawnReason) : CancellableEvent() {
    enum class SpawnReason { NATURAL, EGG }
}

class EntityPickupItemEvent(val entity: LivingEntity, val item: Item) : CancellableEvent()

class EntityRegainHealthEvent(val entity: Entity, var amount: Double, val regainReason: RegainReason) : CancellableEvent() {
    enum class RegainReason { REGEN, CUSTOM }
}

/**
 * The cause is a plain String here, unlike Bukkit, where it is the EntityDamageEvent.DamageCause
 * enum.
 */
class EntityDamageEvent(val entity: Entity, val cause: String, var damage: Double) : CancellableEvent()

class FoodLevelChangeEvent(val entity: HumanEntity, var foodLevel: Int) : CancellableEvent()

class EntityDismountEvent(val entity: Entity, val dismounted: Entity) : CancellableEvent()
