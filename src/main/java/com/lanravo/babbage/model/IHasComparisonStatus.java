/*
 * Lets any compared item report its ComparisonStatus.
 */
package com.lanravo.babbage.model;

public interface IHasComparisonStatus {
  ComparisonStatus getStatus();
}
