// Plain stand-in for the miuix shader renderer: there is none, so runtime shaders are never supported.
package top.yukonga.miuix.kmp.shader

fun isRuntimeShaderSupported(): Boolean = false
