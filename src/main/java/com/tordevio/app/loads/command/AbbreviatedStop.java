/*
 * A plain data holder that copies a Stop's name, numbers, type, address, location, identifiers and
 * creator UUID into public fields.
 */
package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Stop;

import java.util.List;

public class AbbreviatedStop {
  public Coordinate location;
  public String name;
  public String address;
  public String city;
  public String state;
  public String postalCode;
  public String stopType;
  public String creatorUuid;

  public Long internalStopNumber;
  public Long stopNumber;

  List<Identifier> identifiers;

  /**
   * Reads every field from the given stop, which must not be null.
   */
  public AbbreviatedStop(Stop stop) {
    this.name = stop.getName();
    this.internalStopNumber = stop.getInternalStopNumber();
    this.stopNumber = stop.getStopNumber();
    this.stopType = stop.getStopType();

    this.address = stop.getAddress();
    this.city = stop.getCity();
    this.state = stop.getState();
    this.postalCode = stop.getPostalCode();
    this.location = stop.getLocation();

    this.identifiers = stop.getIdentifiers();
    this.creatorUuid = stop.getCreatorUuid();
  }
}
