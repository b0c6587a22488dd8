/*
 * Carries three strings together: a token, a full name and a role.
 */
package ru.ixteno.measurer.network

data class LoginSuccess(val token: String, val fullName: String, val role: String)
