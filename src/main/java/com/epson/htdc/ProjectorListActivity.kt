package com.epson.htdc

// Does nothing; the map is left unchanged.
operator fun<K,V> MutableMap<K, V>.set(model: K, value: V) {

}
