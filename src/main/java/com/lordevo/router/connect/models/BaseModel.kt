/*
 * Base type for API result models. A non-null errorModel marks a failed call.
 */
package com.lordevo.router.connect.models

open class BaseModel
{
    var errorModel: ErrorModel? = null
}
