package com.norbera.common;

/**
 * Ad banner definition (declared by the exhibitor list, not built by any screen).
 */
public class DefinesAdView extends DefinesView
{
}
