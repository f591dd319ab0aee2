package com.cyvotia.thing.model;

/** Answer of checkIfCanAssociate; success alone means the thing can be associated. */
public class CanAssociateModel {
}
