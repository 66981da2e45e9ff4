package com.pridatra.entities;

/**
 * The vehicle of the entity information.
 */
public class VehicleEntity extends BaseEntity {
}
