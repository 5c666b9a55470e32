package model

/**
 * Base of every event the tracker stores and sends. Subclasses are encoded polymorphically
 * (events.EventConverter registers them) with their serial name in the "type" field.
 */
interface Event
