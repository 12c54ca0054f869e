/*
 * Records features found during a check, filing each report under its FeatureEnum in a
 * synchronized multimap that keeps insertion order. Each report call adds a new Feature, and
 * lookups return immutable copies.
 */
package com.adobe.epubcheck.api;

import com.adobe.epubcheck.util.FeatureEnum;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.Set;

public final class FeatureReport {

	public final static class Feature {

		private FeatureEnum name;
		private Optional<String> value;
		private Optional<EPUBLocation> location;

		private Feature(FeatureEnum name, EPUBLocation location, String value) {
			super();
			Preconditions.checkNotNull(name);
			Preconditions.checkNotNull(location);
			this.name = name;
			this.location = Optional.fromNullable(location);
			// An empty value is stored as absent, just like null.
			this.value = Optional.fromNullable(Strings.emptyToNull(value));
		}

		public FeatureEnum getName() {
			return name;
		}

		public Optional<EPUBLocation> getLocation() {
			return location;
		}

		public Optional<String> getValue() {
			return value;
		}
	}

	/**
	 * The LinkedHashMultimap keeps the order in which features were reported, and the synchronized
	 * wrapper lets several threads add entries.
	 */
	private final SetMultimap<FeatureEnum, Feature> features =
			Multimaps.synchronizedSetMultimap(LinkedHashMultimap.<FeatureEnum, Feature> create());

	public void report(FeatureEnum name, EPUBLocation location) {
		features.put(name, new Feature(name, location, null));

	}

	public void report(FeatureEnum name, EPUBLocation location, String value) {
		features.put(name, new Feature(name, location, value));
	}

	public boolean hasFeature(FeatureEnum name) {
		return features.containsKey(name);
	}

	public Set<Feature> getFeature(FeatureEnum name) {
		// The copy is a snapshot, so later reports don't change it; a name never reported gives an
		// empty set.
		return ImmutableSet.copyOf(features.get(name));
	}

}
