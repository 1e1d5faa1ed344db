package via.rider.infra.viewmodels.livedata

import androidx.lifecycle.LiveData

/**
 * Represents a liveData that's immediately emits null on creation
 **/
class EmptyLiveData<T> private constructor() : LiveData<T>() {

    companion object {
        /**
         * Returns the LiveData type so callers depend only on a value that is null once and never
         * changes.
         */
        fun <T> create(): LiveData<T> {
            return EmptyLiveData()
        }
    }

    init {
        // postValue delivers on the main thread later, so observers see null after construction
        // rather than during it.
        postValue(null)
    }
}
