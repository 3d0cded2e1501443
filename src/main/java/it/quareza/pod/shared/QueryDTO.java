package it.quareza.pod.shared;

/**
 * The query part of a FilterQueryDTO; it carries no fields of its own.
 */
public class QueryDTO {
}
