package com.talmerex.robrtc.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Intents come in through handleIntent, the screen state goes out as uiState and one-off events as
 * effect. Effects are buffered until the screen collects them (it does so only while STARTED).
 */
abstract class BaseMVIViewModel<I : MVIIntent, S : MVIState, E : MVIEffect> : ViewModel() {

    private val _uiState by lazy { MutableStateFlow(initialState()) }
    val uiState: StateFlow<S> get() = _uiState

    private val _effect = Channel<E>(Channel.BUFFERED)
    val effect: Flow<E> = _effect.receiveAsFlow()

    abstract fun initialState(): S

    abstract suspend fun processIntent(intent: I)

    fun handleIntent(intent: I) {
        viewModelScope.launch { processIntent(intent) }
    }

    /** Atomic, so SDK callbacks may call it from any thread. */
    protected fun updateState(reducer: (S) -> S) {
        _uiState.update(reducer)
    }

    protected suspend fun sendEffect(effect: E) {
        _effect.send(effect)
    }
}
