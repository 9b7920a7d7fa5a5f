package com.lordevo.router.connect.base.callbacks

import com.lordevo.router.connect.models.BaseModel
import com.lordevo.router.connect.models.ErrorModel

/**
 * Exactly one of these is called per call, from onPostExecute.
 */
abstract class BaseAPIModelResultCallback<T : BaseModel>
{
    /**
     * called with the api model when the call has no error
     */
    abstract fun onApiCallSuccess(model: T)


    /**
     * called with the error model of a failed api call
     */
    abstract fun onApiCallError(errorModel: ErrorModel)
}
