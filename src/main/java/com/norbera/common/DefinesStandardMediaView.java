package com.norbera.common;

/**
 * Media/title definition (declared by the exhibitor list, not built by any screen).
 */
public class DefinesStandardMediaView extends DefinesView
{
}
