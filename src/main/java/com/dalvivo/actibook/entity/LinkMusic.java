package com.dalvivo.actibook.entity;

/**
 * Music of a link. Only the type of a viewer field; it carries no data yet.
 */
public class LinkMusic {
}
