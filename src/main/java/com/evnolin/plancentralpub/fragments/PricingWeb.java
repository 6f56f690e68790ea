package com.evnolin.plancentralpub.fragments;

/**
 * The pricing page, under the name HomeScreen creates it by: the page itself is PricingFragment
 * (static layout fragment_pricing).
 */
public class PricingWeb extends PricingFragment {
}
