package com.pridatra.entities;

/**
 * The reseller of the entity information.
 */
public class ResellerEntity extends BaseEntity {
}
