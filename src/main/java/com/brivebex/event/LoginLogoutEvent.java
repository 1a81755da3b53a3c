package com.brivebex.event;

/**
 * This event is send when user successfully login or logout in
 */
public class LoginLogoutEvent {
}
