package model;

/**
 * The result that a callbacks2.ResultCallback supplies.
 */
public class ResultData {
}
