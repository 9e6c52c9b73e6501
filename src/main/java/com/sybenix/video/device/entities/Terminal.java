package com.sybenix.video.device.entities;

/** The phone or tablet that the account is signed in on. */
public class Terminal {
}
