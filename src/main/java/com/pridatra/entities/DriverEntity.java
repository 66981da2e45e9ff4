package com.pridatra.entities;

/**
 * The driver of the entity information.
 */
public class DriverEntity extends BaseEntity {
}
