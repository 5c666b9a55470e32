/*
 * Gson TypeToken subclass fixed to Any, for reading payloads into untyped values.
 */
package com.zenrania.sdk.view

import com.google.gson.reflect.TypeToken

class PostMessageTypeToken : TypeToken<Any>()
