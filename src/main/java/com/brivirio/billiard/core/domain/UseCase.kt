/*
 * A contract for a suspending operation, called like a function, that maps one parameter to an
 * AppResult.
 */
package com.brivirio.billiard.core.domain

import com.brivirio.billiard.core.common.AppResult

interface UseCase<Param, Result> {
    suspend operator fun invoke(param: Param): AppResult<Result>
}
