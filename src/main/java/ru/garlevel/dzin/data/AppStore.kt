package ru.garlevel.dzin.data

import ru.garlevel.dzin.api.StatsDto

/**
 * Arguments are positional, so this order must match the Stats parameter order.
 */
private fun StatsDto.toDomain() = Stats(
    total_users,
    online,
    want_to_drink,
    invite_to_drink,
    drinking_alone,
)
