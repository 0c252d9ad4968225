package model;

/**
 * The channels' links. Menu, Vod and Audio make one and read nothing from it.
 */
public class ChannelLinks {
}
